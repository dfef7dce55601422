/*
 * Feeds a horizontal row of at most six video cards plus an optional trailing more tile. setVideos
 * caps the list, setShowMore adds one extra position, and getItemViewType marks that last position
 * as type 2. onCreateViewHolder sizes both kinds of card to half the usable screen width with a
 * 16:9 area. onBindViewHolder loads covers with Glide and wires clicks: a video opens SiteActivity
 * with its url, and the more tile opens VideoListActivity for the column given to setColumn.
 */
package com.zalvilor.highplayer.main.ui.content;

import android.content.Context;
import android.graphics.drawable.ScaleDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.biz.bean.RecommendVideoBean;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.common.SystemUtility;

import java.util.List;

public class TypeFourHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ContentColumn column;
    private Context context;
    private List<RecommendVideoBean> recommendVideos;
    private LayoutInflater inflater;
    private boolean showMore;

    public TypeFourHorizontalAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setColumn(ContentColumn column) {
        this.column = column;
    }

    public void setVideos(List<RecommendVideoBean> recommendVideos) {
        // subList returns a view backed by the caller's list rather than a copy, and a null list
        // throws NullPointerException here.
        if (recommendVideos.size() > 6) {
            this.recommendVideos = recommendVideos.subList(0, 6);
        } else {
            this.recommendVideos = recommendVideos;
        }
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    @Override
    public int getItemCount() {
        // Example: 8 videos are capped to 6, and with showMore that gives 7 items; with no videos
        // set the count is 0 even when showMore is true.
        return recommendVideos == null ? 0 : showMore ? recommendVideos.size() + 1 : recommendVideos.size() ;
    }

    @Override
    public int getItemViewType(int position) {
        // With 7 items and showMore, position 6 is type 2 and positions 0 to 5 are type 1.
        return showMore && position == getItemCount() - 1 ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_content_column4_more, parent, false);
            TextView textView = view.findViewById(R.id.more);
            // Two cards and one 10dp gap fill the width left after 16dp on each side. Example with
            // 16dp as 48 px and 10dp as 30 px on a 1080 px screen: (1080 - 96 - 30) / 2 = 477 px
            // wide. The height divides before it multiplies, so 477 / 16 = 29 and 29 * 9 = 261 px.
            int width = (SystemUtility
                    .getScreenWidth() - ResourceUtils.dpToPixels(16.0F) * 2 - ResourceUtils.dpToPixels(10.0F)) / 2;
            int height = width / 16 * 9;
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // The background must be a ScaleDrawable or the cast fails; a ScaleDrawable at level 0
            // draws nothing, so setting level 1 makes it show.
            ScaleDrawable drawable = (ScaleDrawable) textView.getBackground();
            drawable.setLevel(1);
            viewHolder = new TypeFourMoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_content_column4_video, parent, false);
            ImageView imageView = view.findViewById(R.id.video_thumb);
            int width = (SystemUtility
                    .getScreenWidth() - ResourceUtils.dpToPixels(16.0F) * 2 - ResourceUtils.dpToPixels(10.0F)) / 2;
            int height = width / 16 * 9;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = width;
            view.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams thumbParams = imageView.getLayoutParams();
            thumbParams.height = height;
            View thumbForeground = view.findViewById(R.id.video_thumb_fg);
            // Same level step, applied to the background of the thumbnail's foreground view.
            thumbForeground.getBackground().setLevel(1);
            viewHolder = new TypeFourVideoViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TypeFourVideoViewHolder) {
            final TypeFourVideoViewHolder viewHolder = (TypeFourVideoViewHolder) holder;
            // The more tile sits only at the last position and never reaches this branch, so
            // position stays inside recommendVideos.
            final RecommendVideoBean video = recommendVideos.get(position);
            Glide.with(context).load(video.cover).centerCrop().placeholder(R.drawable.local_video_play)
                    .error(R.drawable.local_video_play).into(viewHolder.thumbView);
            // An empty or null title sets an empty text so that a recycled holder does not keep
            // the previous card's title.
            if (!TextUtils.isEmpty(video.title)) {
                viewHolder.titleView.setText(video.title);
            } else {
                viewHolder.titleView.setText("");
            }
            // The listener captures this bind's video, and each bind replaces the previous
            // listener.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SiteActivity.start(context, video.url, false);
                }
            });
        } else if (holder instanceof TypeFourMoreViewHolder) {
            ((TypeFourMoreViewHolder) holder).moreTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // column is read at click time, so setColumn must have run before the
                            // tile is tapped.
                            VideoListActivity.start(context, column.columnId, "column", column.title);
                        }
                    });
        }
    }
}
