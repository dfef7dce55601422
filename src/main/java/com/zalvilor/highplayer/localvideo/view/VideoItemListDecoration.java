/*
 * Gives every list item a fixed pixel margin on all four sides, with extra room on top.
 */
package com.zalvilor.highplayer.localvideo.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoItemListDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 16;
    private int topExtraSpacing = 20;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Left, right and bottom get 16 pixels; top gets 16 plus 20, so 36.
        outRect.set(spacing, spacing+topExtraSpacing, spacing, spacing);
    }
}
