/*
 * Holder for the trailing more tile; it only caches the TextView on which
 * TypeFourHorizontalAdapter sets a click listener at each bind.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

/**
 * 列表4-更多ViewHolder
 */

public class TypeFourMoreViewHolder extends RecyclerView.ViewHolder {
    public TextView moreTextView;

    public TypeFourMoreViewHolder(View itemView) {
        super(itemView);
        moreTextView = itemView.findViewById(R.id.more);
    }
}
