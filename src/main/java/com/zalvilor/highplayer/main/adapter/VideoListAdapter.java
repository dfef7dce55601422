/*
 * Binds video entries to grid rows that show a cover image, title and description, and opens the
 * entry's url in SiteActivity when a row is tapped. The activity builds an adapter over the first
 * page of results and calls addVideos to append later pages to that same list. formatDuration
 * turns a length in seconds into text, though the length view is hidden on every bind.
 */
package com.zalvilor.highplayer.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.biz.bean.PullVideoBean;
import com.zalvilor.highplayer.main.VideoListActivity;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ItemViewHolder> {

    private Context context;
    /**
     * The caller's list is kept, not copied, so addVideos appends into it and it must be mutable
     * for that. A null list shows as empty.
     */
    private List<PullVideoBean> videos;

    private LayoutInflater inflater;

    private ItemViewHolder viewHolder;

    public VideoListAdapter(Context context, List<PullVideoBean> videos, VideoListActivity activity) {
        this.context = context;
        this.videos = videos;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
    }

    private VideoListActivity activity;

    /**
     * notifyDataSetChanged rebinds every row, not only the new ones.
     */
    public void addVideos(ArrayList<PullVideoBean> videos) {
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_video_list, parent, false);
        viewHolder = new ItemViewHolder(view);
        // Each inflated row's mask background is set to level 1 once, when the row is created, not
        // on each bind.
        Drawable topMaskDrawable = view.findViewById(R.id.video_thumb_fg).getBackground();
        topMaskDrawable.setLevel(1);
        return viewHolder;
    }

    public void bindItemViewHolder(final ItemViewHolder holder, int position) {
        final PullVideoBean video = videos.get(position);
        // Glide shows local_video_play while the cover loads and also when loading fails.
        Glide.with(context)
                .load(video.cover)
                .centerCrop()
                .placeholder(R.drawable.local_video_play)
                .error(R.drawable.local_video_play)
                .into(holder.thumb);
        holder.length.setText(formatDuration(video.duration));
        holder.length.setVisibility(View.GONE);
        holder.titleView.setText(video.title);
        holder.descView.setText(video.descr);
        holder.itemView.setClickable(true);
        // A new listener is attached on each bind and captures this position's video, so a
        // recycled row opens the entry it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteActivity.start(VideoListAdapter.this.context, video.url, true);
            }
        });
    }


    /**
     * @return list Counts
     */
    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    @Override
    public VideoListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * @param second in second
     * @return format time by HH:MM:SS
     */
    public String formatDuration(int second) {
        // Hours are not wrapped at 24. For 3725, ss is 5, mm is 62 % 60 = 2 and hh is 1, giving
        // 01:02:05; 90000 gives 25:00:00.
        int ss = second % 60;
        int mm = (second / 60) % 60;
        int hh = second / 3600;
        return String.format("%02d:%02d:%02d", hh, mm, ss);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView length;
        private TextView titleView;
        private TextView descView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.video_image);
            length = itemView.findViewById(R.id.video_length);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.descrip);
        }
    }
}
