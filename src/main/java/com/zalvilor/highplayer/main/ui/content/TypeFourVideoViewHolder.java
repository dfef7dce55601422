/*
 * Caches the thumbnail, title and card layout views of one video card, so that
 * TypeFourHorizontalAdapter can fill the thumbnail and title at each bind without repeating view
 * lookups.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilor.videoplayer.you.media.R;

/**
 * 列表4-视频ViewHolder
 */

public class TypeFourVideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbView;
    public TextView titleView;
    public ViewGroup itemLayout;

    public TypeFourVideoViewHolder(View itemView) {
        super(itemView);
        thumbView = itemView.findViewById(R.id.video_thumb);
        titleView = itemView.findViewById(R.id.video_title);
        itemLayout = itemView.findViewById(R.id.video_item);
    }
}
