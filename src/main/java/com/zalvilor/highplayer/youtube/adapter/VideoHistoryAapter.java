/*
 * Shows a RecyclerView of watch-history rows, each with a thumbnail, name, length and a
 * watch-progress hint. Outside edit mode, tapping a row launches the player for that video. In
 * edit mode each row shows a checkbox that its left frame toggles. ItemCheckListener records
 * checked models in selectedItems by id, reports a page event and passes the new selection count
 * to the activity. editMode and selectedItems are public and are read on each bind, so changes to
 * them show only after rows are rebound.
 */
package com.zalvilor.highplayer.youtube.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;
import com.zalvilor.highplayer.base.utils.analytics.bean.PageEvent;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.highplayer.player.VideoHistoryActivity;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.videoplayer.you.media.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class VideoHistoryAapter extends RecyclerView.Adapter<VideoHistoryAapter.ItemViewHolder> {

    /**
     * Used for Glide loads and to build the inflater.
     */
    private Context context;

    /**
     * Set to the most recently created holder; ItemCheckListener compares a changed box's view id
     * with this holder's checkbox id, which match for boxes inflated from the same row layout.
     */
    private ItemViewHolder currentHolder;

    private LayoutInflater inflater;
    /**
     * Indexed by adapter position; when null the count is zero and the check listener does
     * nothing.
     */
    public LinkedList<VideoHistoryModel> items;
    public VideoHistoryActivity activity;

    public Boolean editMode = false;
    /**
     * Keyed by model id in insertion order; created lazily by the check listener on its first
     * change, so it is null until then.
     */
    public LinkedHashMap<Integer, VideoHistoryModel> selectedItems;

    /**
     * Keeps the given list reference and leaves selectedItems null.
     */
    public VideoHistoryAapter(Context context, LinkedList<VideoHistoryModel> items,VideoHistoryActivity activity) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Redraws every row but keeps selectedItems, so ids checked in the old list stay selected if
     * they reappear.
     */
    public void setItems(LinkedList<VideoHistoryModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentHolder = new ItemViewHolder(inflater.inflate(R.layout.layout_item_video_history, parent, false));
        return currentHolder;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Captured as final so the row click listener launches this exact model.
        final  VideoHistoryModel model = this.items.get(position);
        Glide.with(context).load(model.videoPath).into(holder.thumbnail);
        holder.nameView.setText(model.name);
        holder.lengthView.setText(model.duration);
        holder.timeView.setText(formatTimeText(activity, model));

        // The listener is attached before the checked state is restored below, so restoring it can
        // fire onCheckedChanged for this position; the containsKey guards there keep that from
        // adding a duplicate or sending an extra event.
        holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(position));
        if (editMode) {
            // In edit mode the row itself takes no taps, leaving the left frame as the way to
            // toggle selection.
            holder.itemView.setClickable(false);
        } else {
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayActivity.mEntry = "5004";
                    // The title is the file name without its extension; the saved watch time and
                    // row id go along with the path and play type.
                    new PlayActivity.Builder()
                            .setTitle(FormatUtils.stripExtension(model.name))
                            .setVideoPath(model.videoPath)
                            .setType(model.playType)
                            .setWatchTime(model.getWatchTime())
                            .setId(model.getId())
                            .launch(activity);
                }
            });
        }
        if (editMode) {
            holder.leftFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Flipping the box fires ItemCheckListener, which updates selectedItems and
                    // the activity's count.
                    if (!holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // Out of edit mode a tap on the left frame reaches the row and starts playback.
            holder.leftFrame.setOnClickListener(null);
            holder.leftFrame.setClickable(false);
            holder.checkBox.setVisibility(View.GONE);
        }
        // Restores the check state by model id rather than position, so the selection survives
        // scrolling and recycled views.
        if (selectedItems != null && selectedItems.containsKey(model.getId())) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up each row subview once per inflated row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout leftFrame;
        private ImageView thumbnail;/* 縮圖 */
        private TextView nameView;/* 檔案名稱 */
        private TextView timeView;/* 觀看時間 */
        private TextView lengthView;/* 影片長度 */
        public CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            leftFrame = itemView.findViewById(R.id.video_history_left_frame);
            thumbnail = itemView.findViewById(R.id.video_history_image);
            nameView = itemView.findViewById(R.id.video_history_name);
            timeView = itemView.findViewById(R.id.video_history_time);
            lengthView = itemView.findViewById(R.id.video_history_length);
            checkBox = itemView.findViewById(R.id.upload_cbox);
        }
    }

    /* 根據播放的檔案狀態而顯示不同的提示文字 */
    private static String formatTimeText(Activity context, VideoHistoryModel item) {
        // Expects watch time as colon-separated fields with at least two parts; e.g. watch
        // "00:00:45" of duration "00:10:00" gives the under-a-minute text, "01:05:00" gives the
        // current-time text with that value inserted.
        String[] ts = item.getWatchTime().split(":");
        String timeText;
        // Watch time equal to a non-zero duration shows the finished text; a "00:00:00" duration
        // skips it and falls through to the checks below.
        if (item.getWatchTime().equals(item.getDuration()) && !item.getDuration().equals("00:00:00")) {
            timeText = context.getResources().getString(R.string.timeover);
        } else {
            if (ts[0].equals("00") && ts[1].equals("00")) {
                timeText = context.getResources().getString(R.string.oneminitelimit);
            } else {
                timeText = context.getResources().getString(R.string.currenttime, item.getWatchTime());
            }

        }
        return timeText;
    }

    /**
     * Holds one adapter position, fixed when the row is bound; each bind attaches a new listener.
     */
    public class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public ItemCheckListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int checkId = buttonView.getId();
            if (checkId == currentHolder.checkBox.getId()) {
                // With a null or empty list nothing is recorded and the activity is not notified.
                if (items != null && items.size() != 0) {
                    VideoHistoryModel model = items.get(position);
                    int videoId = model.getId();
                    if (selectedItems == null) {
                        selectedItems = new LinkedHashMap<>();
                    }
                    PageEvent pageEvent;
                    if (isChecked) {
                        // Checking an id that is already selected changes nothing and reports no
                        // event.
                        if (!selectedItems.containsKey(videoId)) {
                            selectedItems.put(videoId, model);
                            pageEvent = new PageEvent("5004", "5005", "4", "2");
                            DataReporter.getReporter().report(pageEvent);
                        }
                    } else {
                        if (!isChecked && selectedItems.containsKey(videoId)) {
                            selectedItems.remove(videoId);
                            pageEvent = new PageEvent("5004", "5005", "5", "2");
                            DataReporter.getReporter().report(pageEvent);
                        }
                    }
                    // Called on every change that reaches here, even when the map did not change,
                    // with the current number of selected items.
                    activity.OnDeleteVideo(selectedItems.size());
                }

            }
        }
    }

}
