/*
 * Shows in-progress downloads in a RecyclerView, one row per DownloadMsg, from a list the caller
 * supplies and this adapter edits in place. bindHolder fills each row from the item's title,
 * duration, thumbnail, state code and byte counts. It skips text and image updates whose values
 * match the message the holder last showed, then records the new message through refreshMsg. A
 * Boolean on DOWNLOADING_TOPIC switches edit mode, which shows delete buttons and disables row
 * taps; outside edit mode a tap asks DownloadManager to resume or pause that item. updateItem
 * swaps in fresh messages, and a confirmed delete removes the item from both the manager and the
 * list.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.notification.NotificationCenter;
import com.tcl.framework.notification.TopicSubscriber;

import java.util.List;

import org.aisen.download.DownloadManager;
import org.aisen.download.DownloadMsg;
import org.aisen.download.core.status.DownloadStatus;

public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingHolder> {
    private static final String TAG = DownloadingAdapter.class.getSimpleName();
    private Context context;
    /**
     * Kept by reference, not copied, so updateItem's set and confirmDelete's remove also change
     * the caller's list.
     */
    private List<DownloadMsg> downloads;
    public static String DOWNLOADING_TOPIC = "downloading";
    private LayoutInflater inflater;
    /**
     * Starts false; read by bindHolder for button visibility and by the row click listener to
     * ignore taps.
     */
    private boolean editMode = false;
    /**
     * Edit-mode toggle arriving on DOWNLOADING_TOPIC. With an empty list a request for edit mode
     * is answered by publishing false instead of entering edit mode.
     */
    private TopicSubscriber<Boolean> downloadSubscriber = new TopicSubscriber<Boolean>() {
        @Override
        public void onEvent(String topic, Boolean edit) {
            if (edit && downloads.isEmpty()) {
                NotificationCenter.defaultCenter().publish(DOWNLOADING_TOPIC, false);
            } else {
                editMode = edit;
                // A full rebind is needed because every visible row must switch its delete button
                // and clickability together.
                notifyDataSetChanged();
            }
        }
    };

    public void subscribe() {
        NotificationCenter.defaultCenter().subscriber(DOWNLOADING_TOPIC, downloadSubscriber);
    }

    /**
     * Uses the same subscriber instance that subscribe registered, so it removes exactly the
     * registration the constructor made.
     */
    public void unsubscribe() {
        NotificationCenter.defaultCenter().unsubscribe(DOWNLOADING_TOPIC, downloadSubscriber);
    }

    /**
     * Subscribes at once, so callers must call unsubscribe when the list goes away, or the
     * notification center keeps holding this adapter's subscriber.
     */
    public DownloadingAdapter(Context context, List<DownloadMsg> downloads) {
        this.downloads = downloads;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        subscribe();
    }

    @Override
    public DownloadingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DownloadingHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }

    public DownloadingHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout params resolve.
        View v = inflater.inflate(R.layout.lay_item_downloading, viewGroup, false);
        return new DownloadingHolder(v);
    }

    public void bindHolder(DownloadingHolder holder, int position) {
        NLog.d(TAG, "update : %d", position);
        DownloadMsg item = downloads.get(position);
        // The position is stored first so that refreshMsg, at the end of this method, can look up
        // the same item again.
        holder.itemLayout.setTag(Integer.valueOf(position));
        // boundMsg holds the message from this holder's previous bind; it is null on the first
        // bind, which forces every field to be drawn. TextUtils.equals counts two null titles as
        // equal.
        if (holder.boundMsg == null || !TextUtils.equals(holder.boundMsg.title, item.title)) {
            if (item.title == null) {
                holder.name.setText("");
            } else {
                holder.name.setText(item.title);
            }
        }
        if (holder.boundMsg == null || holder.boundMsg.duration != item.duration) {
            holder.duration.setText(DownloadUtils.formatDuration(item.duration));
        }
        if (AppInfo.isDebug()) {
            NLog.d(TAG, "thumbnailUrl is %s", item.thumbnailUrl);
        }
        if (holder.boundMsg == null || !TextUtils.equals(holder.boundMsg.thumbnailUrl, item.thumbnailUrl)) {
            // The image is reloaded only when the URL changes, which keeps the thumbnail from
            // flickering on every progress update.
            Glide.with(context).load(item.thumbnailUrl).placeholder(R.drawable.local_video_play).
                    error(R.drawable.local_video_play).into(holder.thumbnail);
        }
        if (AppInfo.isDebug()) {
            NLog.d(TAG, "position is %d, status is %d", position, item.status);
            NLog.d(TAG, "position is %d, status is %d", position, item.getState());
        }
        // States 1 and 32 both show the wait text, 2 shows the live speed, 4 shows paused, and 16
        // picks a message from status. Any other state leaves whatever text a recycled holder last
        // had.
        switch (item.getState()) {
            case 1:
                holder.speed.setText(R.string.download_wait);
                holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                break;
            case 2:
                holder.speed.setText(DownloadUtils.formatSpeed(item.speed, 2));
                holder.speed.setTextColor(ResourceUtils.getColor(R.color.update_text_999999));
                break;
            case 4:
                holder.speed.setText(R.string.download_pause);
                holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                break;
            case 16:
                // The two exact codes are tested before the DownloadStatus category checks, so
                // they keep their own strings even if a category test would also match them.
                if (item.status == 403) {
                    holder.speed.setText(R.string.download_error_url);
                    holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                } else if (item.status == 489) {
                    holder.speed.setText(R.string.download_error_unknow);
                    holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                } else if (DownloadStatus.isPaused(item.status)) {
                    holder.speed.setText(R.string.download_pause);
                    holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                } else if (DownloadStatus.isServerError(item.status)) {
                    holder.speed.setText(R.string.download_error_service);
                    holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                } else {
                    holder.speed.setText(R.string.download_error_unknow);
                    holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                }
                break;
            case 32:
                holder.speed.setText(R.string.download_wait);
                holder.speed.setTextColor(ResourceUtils.getColor(R.color.download_yellow_color));
                break;
            default:
                break;
        }

        // Covers nothing downloaded yet, a total of -1 and a total of 0. The zero check also keeps
        // the division below from dividing by zero.
        if (item.downloadedBytes == 0 || item.totalBytes == -1
                || item.totalBytes == 0) {
            holder.progress.setProgress(0);
            holder.size.setText(DownloadUtils.formatSize(item.downloadedBytes, 2) + "/"
                    + DownloadUtils.formatSize(0L, 2));
        } else {
            // The value is in thousandths, not percent: 250 of 1000 bytes gives 250 * 1000 / 1000
            // = 250, so a full bar needs a ProgressBar max of 1000. The multiply is done in long
            // so large byte counts do not overflow int before dividing.
            int percent = (int) (item.getCurrentBytes() * 1000L / item.totalBytes);
            holder.progress.setProgress(percent);
            holder.size.setText(DownloadUtils.formatSize(item.downloadedBytes, 2)
                    + "/" + DownloadUtils.formatSize(
                    item.totalBytes, 2));
        }

        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The click listener also checks editMode, so taps are ignored in edit mode either
            // way.
            holder.itemLayout.setClickable(false);
        } else {
            holder.itemLayout.setClickable(true);
            holder.deleteButton.setVisibility(View.GONE);
        }
        // This must run last, because the comparisons above need the previous message still in
        // boundMsg.
        holder.refreshMsg();
    }

    /**
     * updateItem drops every update while this is 1; volatile makes a write from any thread
     * visible to the next read.
     */
    public volatile int status = 0;

    /**
     * Finds the row through indexOf, which relies on DownloadMsg.equals. It replaces that entry
     * and redraws only that row; a message not already in the list is ignored, not added.
     */
    public void updateItem(DownloadMsg item) {
        if (downloads == null || downloads.isEmpty() || status == 1) {
            return;
        }
        int index = downloads.indexOf(item);
        if (index != -1) {
            downloads.set(index, item);
            notifyItemChanged(index);
        }
    }

    /**
     * An inner, non-static class, so its listeners can read the adapter's downloads and editMode
     * directly.
     */
    public class DownloadingHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView duration;
        public TextView name;
        public ProgressBar progress;
        public TextView speed;
        public TextView size;
        public RelativeLayout itemLayout;
        public ImageView deleteButton;

        /**
         * Set by refreshMsg after each bind and again by a row tap.
         */
        public DownloadMsg boundMsg;

        public DownloadingHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.downloading_video_image);
            duration = itemView.findViewById(R.id.downloading_duration);
            name = itemView.findViewById(R.id.downloading_name);
            progress = itemView.findViewById(R.id.downloading_progress);
            speed = itemView.findViewById(R.id.downloading_speed);
            size = itemView.findViewById(R.id.downloading_size);
            itemLayout = itemView.findViewById(R.id.lay_item_downloading);
            deleteButton = itemView.findViewById(R.id.downloading_delete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // laid out; the check keeps get from receiving -1.
                    if (position != RecyclerView.NO_POSITION) {
                        DownloadMsg item = downloads.get(position);
                        // Nothing is removed here; removal waits for the dialog's confirm
                        // callback.
                        confirmDelete(item);
                    }
                }
            });

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && !editMode) {
                        // Branch order matters: state 4 and any resumable status resume, and every
                        // other case pauses. That includes states 2, 32 and 1, which all behave
                        // the same.
                        boundMsg = downloads.get(position);
                        if (4 == boundMsg.getState()) {
                            DownloadManager.getInstance().resume(boundMsg.getKey());
                        } else if (DownloadStatus.isResumable(boundMsg.status)) {
                            DownloadManager.getInstance().resume(boundMsg.getKey());
                        } else if (2 == boundMsg.getState()) {
                            DownloadManager.getInstance().pause(boundMsg.getKey());
                        } else if (32 == boundMsg.getState()) {
                            DownloadManager.getInstance().pause(boundMsg.getKey());
                        } else if (1 == boundMsg.getState()) {
                            DownloadManager.getInstance().pause(boundMsg.getKey());
                        } else {
                            DownloadManager.getInstance().pause(boundMsg.getKey());
                        }
                    }
                }
            });
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        public void refreshMsg() {
            // Relies on the tag set at the start of bindHolder; calling this on a holder that was
            // never bound would unbox a null tag.
            Integer position = (Integer) itemLayout.getTag();
            boundMsg = downloads.get(position);
        }
    }

    /**
     * The item is captured now, but its index is looked up only on confirm, because the list may
     * change while the dialog is open.
     */
    private void confirmDelete(final DownloadMsg item) {
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(context);
        dialog.show();
        dialog.setTips(ResourceUtils.getString(R.string.downloaded_delete_tips));
        dialog.setConfirmListener(new DeleteConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The download is removed from the manager even if the item is no longer in the
                // list.
                DownloadManager.getInstance().remove(item.key);
                int index = downloads.indexOf(item);
                if (index != -1) {
                    downloads.remove(index);
                    notifyItemRemoved(index);
                    // A full rebind follows the removal because the other rows' tags still hold
                    // their old positions, which refreshMsg would otherwise read.
                    notifyDataSetChanged();
                    if (downloads.isEmpty()) {
                        // An emptied list announces that edit mode is off, matching what the
                        // subscriber does when edit mode is asked for on an empty list.
                        NotificationCenter.defaultCenter().publish(DOWNLOADING_TOPIC, false);
                    }
                }
            }
        });

    }
}
