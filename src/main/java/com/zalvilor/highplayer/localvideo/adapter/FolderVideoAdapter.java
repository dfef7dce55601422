/*
 * A RecyclerView adapter that lists the videos of one folder, one row per LocalVideoModel, each
 * with a thumbnail, name, duration and a date or size line chosen by sortMode. Callers set videos,
 * selectMode and sortMode before the list is drawn; the setters do not notify the adapter. In
 * select mode each row shows a checkbox: a row click toggles it, and every checkbox change is
 * written back to the model's isDeleteCheck and passed to the listener. Outside select mode a row
 * click reports a page event and starts PlayActivity for that file.
 */
package com.zalvilor.highplayer.localvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.localvideo.LocalVideoActivity;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.videoplayer.you.media.R;

import java.util.List;

public class FolderVideoAdapter extends RecyclerView.Adapter {

    private final String TAG = FolderVideoAdapter.class.getSimpleName();

    /**
     *  Folder video data list
     */
    private List<LocalVideoModel> videos;

    /**
     *  Mode of local video list
     */
    private boolean selectMode;

    /**
     * Used for Glide and cast to Activity when playback is launched, so the play path needs an
     * Activity here.
     */
    private Context context;

    /**
     *  Inflate layout into view object
     */
    private LayoutInflater inflater;

    /**
     *  2: sorted by download time, 3: sorted by size
     */
    private int sortMode = 2;

    /**
     * May be null; checkbox changes still update the model when it is.
     */
    private OnItemCheckListener listener;

    public FolderVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list itself, so isDeleteCheck changes made while binding land in the caller's
     * models; a null list gives zero rows.
     */
    public void setVideos(List<LocalVideoModel> videos) {
        this.videos = videos;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    public int getSortMode() {
        return sortMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder is the only factory and always returns an
        // ItemViewHolder.
        bindItem((ItemViewHolder)holder, position);
    }

    /**
     * Create ViewHolder object for displaying video file data
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(R.layout.layout_item_folder_video, parent, false));
    }

    /**
     * Bind video file data with the view
     */
    public void bindItem(final ItemViewHolder viewHolder, int position) {
        // position must lie within videos, which getItemCount ensures for rows the RecyclerView
        // asks for.
        final LocalVideoModel video = videos.get(position);
        Glide.with(context)
                .load(video.mFilePath)
                .placeholder(R.drawable.local_video_play)
                .error(R.drawable.local_video_play)
                .into(viewHolder.thumbnail);

        viewHolder.nameView.setText(video.mVideoName);
        viewHolder.lengthView.setText(FormatUtils.formatDurationMillis(video.mVideoDuration));
        // A sortMode other than 2 or 3 sets neither view, so a recycled holder keeps the text and
        // icon of its previous row.
        if (sortMode == 2) {
            viewHolder.timeView.setText(
                    FormatUtils.formatRelativeDate(video.mDownloadTime) );
            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else if (sortMode == 3) {
            viewHolder.timeView.setText(
                    FormatUtils.formatSizeMb(video.mSize) );
            viewHolder.downloadIcon.setVisibility(View.GONE);
        }

        if (!selectMode) {
            viewHolder.checkBox.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }

        // The recycled holder still carries the listener of its previous row; without detaching
        // it, setChecked would write this row's state into that other model and fire onItemChecked
        // for it.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(video.isDeleteCheck);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    // These statics are shared with other screens; the event is built from the
                    // current pageId before pageId is overwritten.
                    PlayActivity.mEntry = "1006";
                    PageEvent event = new PageEvent(LocalVideoActivity.pageId, "1006", "9", "2", video.mVideoName);
                    DataReporter.getReporter().report(event);
                    LocalVideoActivity.pageId = "4999";

                    new PlayActivity.Builder()
                            .setTitle(FormatUtils.stripExtension(video.mVideoName))
                            .setVideoPath(video.mFilePath)
                            .setType(1)
                            .launch((Activity) context);
                }else {
                    // Toggling goes through the checkbox listener set below, e.g. an unchecked
                    // row: setChecked(true), then isDeleteCheck = true and onItemChecked(true,
                    // video).
                    viewHolder.checkBox.setChecked(!video.isDeleteCheck);
                }
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                video.isDeleteCheck = isChecked;
                if (listener != null) {
                    listener.onItemChecked(isChecked, video);
                }
            }
        });
    }

    public void setListener(OnItemCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows, so bindItem is never called before setVideos.
        return this.videos == null ? 0 : videos.size();
    }

    /**
     * Implemented by the host to follow selection; called on every check change in either
     * direction.
     */
    public interface OnItemCheckListener {
        public void onItemChecked(boolean isChecked, LocalVideoModel localVideoModel);
    }

    /**
     * View storage class of file -value item
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView thumbnail;
        private TextView lengthView;
        private ImageView downloadIcon;
        private TextView timeView;
        private CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.local_video_image);
            nameView = itemView.findViewById(R.id.local_video_name);
            timeView = itemView.findViewById(R.id.local_video_time);
            lengthView = itemView.findViewById(R.id.local_video_length);
            checkBox = itemView.findViewById(R.id.video_checkbox);
            downloadIcon = itemView.findViewById(R.id.local_video_image_download_time);
        }
    }
}
