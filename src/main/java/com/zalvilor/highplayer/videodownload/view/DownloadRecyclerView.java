/*
 * RecyclerView subclass with no behavior of its own. Its constructors fill in null attributes or a
 * zero default style, so each one reaches a parent constructor.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DownloadRecyclerView extends RecyclerView {
    public DownloadRecyclerView(Context context) {
        super(context, null);
    }

    public DownloadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public DownloadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
