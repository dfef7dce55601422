/*
 * Shows finished downloads in a RecyclerView and handles taps, multi-selection and deletion. The
 * constructor subscribes to the "downloaded" topic on the shared NotificationCenter. A Boolean
 * published there turns selection mode on or off, and the adapter itself publishes false there
 * when its list becomes empty. checkedPositions holds the selected adapter positions, and each
 * change made by a tap or deletion publishes the current count on "download_checked". The
 * subscription lasts until unsubscribeTopic is called.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;

import java.util.LinkedList;
import java.util.List;

import org.aisen.download.DownloadManager;
import org.aisen.download.DownloadMsg;

public class DownloadedAdapter extends RecyclerView.Adapter {

    private static final String TAG = DownloadedAdapter.class.getSimpleName();
    /**
     * Public and not final. Both the selection-mode subscription and the notice that the list is
     * empty use this topic name.
     */
    public static String DOWNLOADED_TOPIC = "downloaded";
    private LayoutInflater inflater;
    private List<DownloadMsg> downloads;
    private Context context;
    private boolean selectionMode = false;
    /**
     * Holds positions, not items. It is created when the subscriber turns selection mode on, and
     * after that it is cleared rather than replaced when selection mode turns off.
     */
    public List<Integer> checkedPositions;

    /**
     * The list is kept by reference, so the removals made here also change the caller's list.
     */
    public DownloadedAdapter(Context context, List<DownloadMsg> messages) {
        downloads = messages;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        subscribeTopic();
    }

    public void subscribeTopic() {
        NotificationCenter.defaultCenter().subscriber(DOWNLOADED_TOPIC, selectionSubscriber);
    }

    public void unsubscribeTopic() {
        NotificationCenter.defaultCenter().unsubscribe(DOWNLOADED_TOPIC, selectionSubscriber);
    }

    public class DownloadedHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView durationText;
        public TextView sizeText;
        public TextView speedText;
        public TextView nameText;
        public ProgressBar progressBar;
        public RelativeLayout itemLayout;
        public CheckBox checkBox;
        public DownloadMsg download;

        public DownloadedHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.downloading_video_image);
            durationText = itemView.findViewById(R.id.downloading_duration);
            nameText = itemView.findViewById(R.id.downloading_name);
            progressBar = itemView.findViewById(R.id.downloading_progress);
            speedText = itemView.findViewById(R.id.downloading_speed);
            sizeText = itemView.findViewById(R.id.downloading_size);
            itemLayout = itemView.findViewById(R.id.lay_item_downloading);
            checkBox = itemView.findViewById(R.id.downloaded_checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // getAdapterPosition returns NO_POSITION while an item is being removed or
                    // before layout, so such events are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        // Only a change made by the user's finger edits checkedPositions. A
                        // setChecked call during binding only republishes the current count, so
                        // rebinding never adds or removes positions.
                        if (!buttonView.isPressed())
                            NotificationCenter.defaultCenter().publish("download_checked", Integer.valueOf(checkedPositions.size()));
                        else {
                            if (isChecked) {
                                checkedPositions.add(position);
                            } else {
                                // Integer.valueOf forces remove(Object); remove(int) would drop
                                // the entry at that index instead of the matching value.
                                checkedPositions.remove(Integer.valueOf(position));
                            }
                            NotificationCenter.defaultCenter().publish("download_checked", Integer.valueOf(checkedPositions.size()));
                        }

                    }
                }
            });
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        DownloadMsg msg = downloads.get(position);
                        // In selection mode a tap on the row toggles its position and rebinds that
                        // row, so the checkbox shows the new state.
                        if (selectionMode) {
                            if (checkedPositions.contains(position)) {
                                checkedPositions.remove(Integer.valueOf(position));
                            } else {
                                checkedPositions.add(position);
                            }
                            notifyItemChanged(position);
                            NotificationCenter.defaultCenter().publish("download_checked", Integer.valueOf(checkedPositions.size()));
                        } else {
                            // Outside selection mode, a tap starts local playback. The context
                            // must be an Activity because it is cast here.
                            new PlayActivity.Builder()
                                    .setVideoPath(msg.c)
                                    .setTitle(msg.title)
                                    .setType(PlayActivity.LOCAL)
                                    .launch((Activity) context);
                        }

                    }
                }
            });
        }

        /**
         * Reads the position that bindHolder stored as the row tag, so it must run after setTag.
         * The cached entry lets the next bind skip reloading an unchanged title, duration or
         * thumbnail.
         */
        public void updateMessage() {
            Integer position = (Integer) itemLayout.getTag();
            download = downloads.get(position);
        }
    }

    public DownloadedHolder createHolder(ViewGroup parent, int type) {
        View root = inflater.inflate(R.layout.lay_item_downloading, parent, false);
        return new DownloadedHolder(root);
    }

    public void bindHolder(DownloadedHolder holder, int position) {
        NLog.d(TAG, "update : %d", position);
        DownloadMsg outSiteDownload = downloads.get(position);

        holder.itemLayout.setTag(Integer.valueOf(position));

        // The next three checks compare against the entry this holder showed last. A recycled
        // holder skips a reload only when the value is equal, and a first bind, with download
        // still null, always sets all three.
        if (holder.download == null || !TextUtils.equals(holder.download.title, outSiteDownload.title)) {
            if (outSiteDownload.title == null)
                holder.nameText.setText("");
            else {
                holder.nameText.setText(outSiteDownload.title);
            }
        }
        if (holder.download == null || holder.download.duration != outSiteDownload.duration)
            holder.durationText.setText(DownloadUtils.formatDuration(outSiteDownload.duration));
        if (holder.download == null || !TextUtils.equals(holder.download.thumbnailUrl, outSiteDownload.thumbnailUrl)) {
            Glide.with(context)
                    .load(outSiteDownload.thumbnailUrl)
                    .placeholder(R.drawable.local_video_play)
                    .error(R.drawable.local_video_play)
                    .into(holder.thumbnail);
        }
        // The speed view shows the total size with two decimals, while the size view and progress
        // bar are hidden for every row.
        holder.speedText.setText(DownloadUtils.formatSize(outSiteDownload.totalBytes, 2));
        holder.speedText.setTextColor(ResourceUtils.getColor(R.color.update_text_999999));
        holder.sizeText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.INVISIBLE);


        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // setChecked fires the checkbox listener, but because the view is not pressed, the
            // listener only republishes the count.
            if (-1 != checkedPositions.indexOf(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.updateMessage();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((DownloadedHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    /**
     * Items are collected first and then removed by object, because removing by position one at a
     * time would shift later positions. For example, with checked [1, 3] in five items, removing
     * index 1 first would move the old item 3 to index 2.
     */
    public void deleteCheckedItems() {
        List<DownloadMsg> deleteMsgList = new LinkedList<DownloadMsg>();
        for (int i = 0, n = checkedPositions.size(); i < n; i++) {
            int pos = checkedPositions.get(i);
            deleteMsgList.add(downloads.get(pos));
        }
        checkedPositions.clear();
        for (int i = 0, n = deleteMsgList.size(); i < n; i++) {
            removeItem(deleteMsgList.get(i));
        }
        // The list was cleared just above, so this publishes 0.
        NotificationCenter.defaultCenter().publish("download_checked", Integer.valueOf(checkedPositions.size()));

        // Publishing false on the topic also reaches this adapter's own subscriber, which ends
        // selection mode.
        if (downloads.isEmpty()) {
            NotificationCenter.defaultCenter().publish(DOWNLOADED_TOPIC, Boolean.valueOf(false));
        }
    }

    /**
     * Removes the first entry that equals the given item, from the DownloadManager by key and then
     * from the list. notifyDataSetChanged after notifyItemRemoved rebinds every row, so the
     * positions stored as row tags are refreshed.
     */
    public void removeItem(DownloadMsg messageBean) {
        DownloadManager.getInstance().remove(messageBean.key);
        int index = downloads.indexOf(messageBean);
        downloads.remove(index);
        notifyItemRemoved(index);
        notifyDataSetChanged();
    }

    private TopicSubscriber<Boolean> selectionSubscriber = new TopicSubscriber<Boolean>() {

        @Override
        public void onEvent(String topic, Boolean selectionMode) {
            updateSelection(topic, selectionMode);
        }

        // When the list has items, turning selection on replaces checkedPositions with a new empty
        // list, and turning it off clears the existing one.
        public void updateSelection(String topic, Boolean selectionMode) {
            // With an empty list selection mode ends; a request for it is answered by publishing
            // false.
            if (downloads.isEmpty()) {
                DownloadedAdapter.this.selectionMode = false;
                if (selectionMode)
                    NotificationCenter.defaultCenter().publish(DOWNLOADED_TOPIC, Boolean.valueOf(false));
            } else {
                DownloadedAdapter.this.selectionMode = selectionMode;
                notifyDataSetChanged();
                if (DownloadedAdapter.this.selectionMode) {
                    checkedPositions = new LinkedList<>();
                } else {
                    checkedPositions.clear();
                }
            }
        }
    };

    /**
     * Clears first, so repeated calls do not add duplicates; for a list of 3 the result is [0, 1,
     * 2]. Unlike row taps, it publishes no count on "download_checked".
     */
    public void selectAll() {
        checkedPositions.clear();
        int size = downloads.size();
        for (int i = 0; i < size; i++) {
            checkedPositions.add(i);
        }
        notifyDataSetChanged();
    }

    /**
     * Like selectAll, it publishes no count; only the rebinding of rows updates the checkboxes.
     */
    public void clearSelection() {
        checkedPositions.clear();
        notifyDataSetChanged();
    }
}
