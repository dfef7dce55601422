/*
 * A RecyclerView adapter with two view modes over the same screen: viewMode 0 shows one row per
 * video from videos, viewMode 1 shows one row per entry of the folders map. getItemViewType
 * returns viewMode, so the holder kind created always matches the mode, and getItemCount reads the
 * collection that mode uses. setFolders orders folder entries by EntryComparator in a
 * LinkedHashMap, so map iteration order is row order; removeVideos deletes by file path and
 * regroups folders from what is left. Folder rows show a preview, total and recent counts and a
 * display name taken from a storage root, a root-relative path or a scan group name. Clicks go to
 * OnVideoClickListener, with folder clicks split by whether the name is a string resource or plain
 * text.
 */
package com.zalvilor.highplayer.localvideo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvilor.highplayer.base.utils.EntryComparator;
import com.zalvilor.highplayer.base.utils.ExternalStorageUtils;
import com.zalvilor.highplayer.base.utils.FolderGrouper;
import com.zalvilor.highplayer.base.utils.FormatUtils;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;
import com.zalvilor.highplayer.main.fragment.LocalFragment;
import com.zalvilor.videoplayer.you.media.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = LocalVideoAdapter.class.getSimpleName();

    /**
     *  Folder data map
     */
    private Map<String, ArrayList<LocalVideoModel>> folders;

    /**
     *  Video data list
     */
    private List<LocalVideoModel> videos;

    /**
     *  View mode of local video list (0: video list, 1: folder list)
     */
    private int viewMode = 0;

    /**
     *  Sort mode of local video list (0: by download time, 1: by size)
     */

    private int sortMode = 0;
    /**
     * Used for every Glide load in both row kinds.
     */
    private Context context;

    /**
     *  Inflate layout into view object
     */
    private LayoutInflater inflater;
    /**
     * When null, row clicks do nothing.
     */
    private OnVideoClickListener listener;

    public LocalVideoAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Changes both the row count and the view type; a value other than 0 or 1 gives zero rows. The
     * caller must refresh the list itself.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Stores the reference, so removeVideos later removes entries from the caller's own list.
     */
    public void setVideos(List<LocalVideoModel> videos) {
        this.videos = videos;
    }

    public List<LocalVideoModel> getVideos() {
        // Returns a copy, so callers cannot change the adapter's rows through it; videos must have
        // been set first.
        return new ArrayList<>(videos);
    }

    /**
     * The entries are copied into a list to sort them, then reinserted into a LinkedHashMap whose
     * insertion order becomes the folder row order. Null clears folders, giving zero rows in
     * folder mode.
     */
    public void setFolders(Map<String, ArrayList<LocalVideoModel>> map) {
        if (map != null) {
            List<Map.Entry<String, ArrayList<LocalVideoModel>>> list = new ArrayList<>(map.entrySet());
            Collections.sort(list, new EntryComparator());
            Map<String, ArrayList<LocalVideoModel>> sortedMap = new LinkedHashMap<String, ArrayList<LocalVideoModel>>();
            for (Map.Entry<String, ArrayList<LocalVideoModel>> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }

            folders = sortedMap;
        } else {
            folders = null;
        }

    }

    public int getViewMode() {
        return viewMode;
    }

    public int getSortMode() {
        return sortMode;
    }

    /**
     * Each entry of videos whose non-empty mFilePath equals that of some entry in videoList is
     * collected, so every duplicate with a matching path is removed. Afterwards folders is
     * replaced by FolderGrouper's grouping of the remaining videos, without the EntryComparator
     * sort that setFolders applies.
     */
    public void removeVideos(ArrayList<LocalVideoModel> videoList) {
        ArrayList<LocalVideoModel> toRemove = new ArrayList<>();
        if (videoList != null && videos != null) {
            for (LocalVideoModel video : videoList) {
                for (LocalVideoModel videoSource : videos) {
                    // Empty paths never match anything; mFilePath must be non-null on both sides.
                    if (!video.mFilePath.isEmpty() && !videoSource.mFilePath.isEmpty()) {
                        if (video.mFilePath.equals(videoSource.mFilePath)) {
                            toRemove.add(videoSource);
                        }
                    }
                }
            }
            // Removal happens after the loops, because removing from videos while iterating it
            // would throw ConcurrentModificationException.
            videos.removeAll(toRemove);
        }

        folders = FolderGrouper.groupByFolder(videos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType equals viewMode here, so 1 inflates the folder layout and any other value the
        // file layout.
        return (viewType == 1)
                ? new FolderItemViewHolder(inflater.inflate(R.layout.layout_item_local_folder, parent, false))
                : new FileItemViewHolder(inflater.inflate(R.layout.layout_item_local_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileItemViewHolder) {
            final List<LocalVideoModel> videoList = videos;
            final FileItemViewHolder fileItemViewHolder = (FileItemViewHolder) holder;
            // When the position is out of range nothing is rebound, so the holder keeps its
            // previous content and click listener.
            if (videoList != null && position < videoList.size()) {
                final LocalVideoModel video = videoList.get(position);

                Glide.with(context)
                        .load(video.mFilePath)
                        .placeholder(R.drawable.local_video_play)
                        .error(R.drawable.local_video_play)
                        .into(fileItemViewHolder.thumbnail);

                fileItemViewHolder.nameView.setText(video.mVideoName);
                fileItemViewHolder.lengthView.setText(
                        FormatUtils.formatDurationMillis(video.mVideoDuration)
                );
                // sortMode 0 shows the relative download date with its icon, 1 the size without
                // it; any other value leaves the recycled row's old text.
                if (sortMode == 0) {
                    fileItemViewHolder.timeView.setText(
                            FormatUtils.formatRelativeDate(video.mDownloadTime) );
                    fileItemViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                } else if (sortMode == 1) {
                    fileItemViewHolder.timeView.setText(
                            FormatUtils.formatSizeMb(video.mSize) );
                    fileItemViewHolder.downloadIcon.setVisibility(View.GONE);
                }
                fileItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVideoClick(v, video);
                            // Set only when a listener exists, and after onVideoClick has
                            // returned.
                            LocalFragment.lastSortCode = "1006";
                        }
                    }
                });
            }
        } else if (holder instanceof FolderItemViewHolder) {
            final FolderItemViewHolder folderItemViewHolder = (FolderItemViewHolder) holder;
            // Each bind rebuilds keys, preview paths and messages for every folder, although only
            // the entry at position is shown. folders is non-null here, because getItemCount
            // returns 0 when it is null. folderKeys is also captured by the click listener to map a
            // position back to a key.
            final ArrayList<String> folderKeys = new ArrayList<>();
            // lists, msgs and paths are filled in the same order as folderKeys, so index i in each
            // refers to the same folder.
            final ArrayList<ArrayList<LocalVideoModel>> lists = new ArrayList<>();
            final ArrayList<String> msgs = new ArrayList<>();
            final ArrayList<String> paths = new ArrayList<>();

            //遍历folders中的所有key，每个key会对应一个List<LocalVideoModel>
            for (Map.Entry<String, ArrayList<LocalVideoModel>> entry : folders.entrySet()) {
                folderKeys.add(entry.getKey());
                lists.add(entry.getValue());
            }

            // recentVideos holds the folder's videos that isWithinOneDay accepts; the preview is
            // the latest of those, or the latest of the whole folder when none qualify.
            for (ArrayList<LocalVideoModel> list : lists) {

                final ArrayList<LocalVideoModel> recentVideos = new ArrayList<>();
                for (LocalVideoModel video : list) {

                    if (FormatUtils.isWithinOneDay(video.mDownloadTime)) {
                        recentVideos.add(video);
                    }
                }
                if (recentVideos.size() != 0) {
                    paths.add(FormatUtils.getLatestFilePath(recentVideos));
                } else {
                    paths.add(FormatUtils.getLatestFilePath(list));
                }

                String totalText = ResourceUtils.getString(R.string.local_video_folder_total);
                String newText = ResourceUtils.getString(R.string.local_video_folder_new_insert);
                // Both resource strings are format patterns taking a count, e.g. a folder of 5
                // videos with 2 recent yields the total text with 5 followed by the new text with
                // 2.
                totalText = String.format(totalText, list.size());
                newText = String.format(newText, recentVideos.size());

                msgs.add(totalText + newText);
            }

            // Guards against a position past the folder count; in that case the row keeps its
            // previous content and listener.
            if (position < paths.size() && position < folderKeys.size()) {

                //Show the folder preview image
                Glide.with(context)
                        .load(paths.get(position))
                        .placeholder(R.drawable.local_folder_image)
                        .error(R.drawable.local_folder_image)
                        .into(folderItemViewHolder.thumbnail);

                String folderName = folderKeys.get(position);

                if (folderName != null) {
                    //判断folderName是文件夹全路径还是扫描后得到的信息
                    //文件夹全路径，则需要去除存储根路径前缀
                    if (!folderName.startsWith("#")) {
                        ExternalStorageUtils exUtil = new ExternalStorageUtils();
                        ArrayList<String> storagePaths = exUtil.getStoragePaths();
                        ArrayList<String> primaryPaths = exUtil.getPrimaryStoragePath();
                        String primaryPath = null;
                        if (primaryPaths != null && !primaryPaths.isEmpty()) {
                            primaryPath = primaryPaths.get(0);
                        }
                        // A key equal to a storage root shows the sd_card label if it is the
                        // primary root, and exsd_card otherwise. labelResId keeps that resource id.
                        // A key under a root has the root and the following separator stripped, so
                        // "/storage/emulated/0/Movies" shows as "Movies". If no root matches,
                        // nameView and labelResId keep whatever the previous bind left.
                        for (String path : storagePaths) {
                            if (path.equals(folderName)) {
                                if (path.equals(primaryPath)) {
                                    folderItemViewHolder.nameView.setText(R.string.sd_card);
                                    folderItemViewHolder.labelResId = R.string.sd_card;
                                } else {
                                    folderItemViewHolder.nameView.setText(R.string.exsd_card);
                                    folderItemViewHolder.labelResId = R.string.exsd_card;
                                }
                                // The loop stops at the first root that equals or prefixes the
                                // key, so the order of storagePaths decides which root is
                                // stripped.
                                break;
                            } else if (folderName.startsWith(path)) {
                                //去除存储根路径及其后的“/”
                                String relativePath = folderName.substring(path.length() + 1);
                                folderItemViewHolder.nameView.setText(relativePath);
                                folderItemViewHolder.labelResId = -1;
                                break;
                            }
                        }
                    } else {
                        //扫描信息，需要将开头的#去除，剩余的进行翻译并展示
                        String groupKey = folderName.substring(1);
                        // When no group name is found, nameView and labelResId are left unchanged.
                        String name = ScanGroupManager.getInstance().getGroupName(groupKey);
                        if (name != null) {
                            folderItemViewHolder.nameView.setText(name);
                            folderItemViewHolder.labelResId = -1;
                        }
                    }
                }

                // msgs has the same length as folderKeys, so the range check above also covers
                // this index.
                folderItemViewHolder.msgView.setText(msgs.get(position));
                folderItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The position is read at click time because the bound position may be
                            // stale. NO_POSITION (-1) is rejected by the range check. folderKeys is
                            // the snapshot taken when this row was bound.
                            int position = holder.getAdapterPosition();
                            String shownName = folderItemViewHolder.nameView.getText().toString();
                            if (!folderKeys.isEmpty() && position >= 0 && position < folderKeys.size()) {
                                String key = folderKeys.get(holder.getAdapterPosition());
                                // labelResId of -1 means the shown text is a plain name and is
                                // passed as text; otherwise the resource id is passed. The video
                                // list is looked up in folders at click time, so it comes from the
                                // map current when the click happens.
                                if (folderItemViewHolder.labelResId == -1) {
                                    listener.onFolderClickByName(v, key, shownName, folders.get(folderKeys.get(position)));
                                } else {
                                    listener.onFolderClickByResId(v, key, folderItemViewHolder.labelResId, folders.get(folderKeys.get(position)));
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // Mode 0 counts videos, mode 1 counts folders; a null collection gives zero rows.
        if (viewMode == 0) {
            return this.videos == null ? 0 : videos.size();
        } else if (viewMode == 1) {
            return this.folders == null ? 0 : folders.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so a change of viewMode takes effect only after the list is
        // refreshed.
        return viewMode;
    }

    public interface OnVideoClickListener {

        /**
         * Called when item -related video object is clicked
         */
        public void onVideoClick(View view, LocalVideoModel video);

        /**
         * Called when the item related folder object is clicked
         */
        public void onFolderClickByResId(View view, String folderKey, int labelResId, ArrayList<LocalVideoModel> videos);

        /**
         * Called when the item related folder object with a text name is clicked
         */
        public void onFolderClickByName(View view, String folderKey, String folderName, ArrayList<LocalVideoModel> videos);

    }

    /**
     * View storage class of file -value item
     */
    public class FileItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView lengthView;
        private ImageView downloadIcon;
        private TextView timeView;
        private FrameLayout leftFrame;

        public FileItemViewHolder(View itemView) {
            super(itemView);
            leftFrame = itemView.findViewById(R.id.local_video_left_frame);
            thumbnail = itemView.findViewById(R.id.local_video_image);
            nameView = itemView.findViewById(R.id.local_video_name);
            timeView = itemView.findViewById(R.id.local_video_time);
            lengthView = itemView.findViewById(R.id.local_video_length);
            downloadIcon =  itemView.findViewById(R.id.local_video_image_download_time);
        }
    }

    /**
     * View storage class of folder -value item
     */
    public class FolderItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView msgView;
        private FrameLayout leftFrame;
        /**
         * The string resource id of the storage label, or -1 when the name is plain text.
         */
        private int labelResId;

        public FolderItemViewHolder(View itemView) {
            super(itemView);
            leftFrame = itemView.findViewById(R.id.local_video_left_frame);
            thumbnail = itemView.findViewById(R.id.local_video_image);
            nameView = itemView.findViewById(R.id.local_folder_name);
            msgView = itemView.findViewById(R.id.local_folder_msg);
            // A new holder starts in plain-name state, so until a storage label is set its clicks
            // go through onFolderClickByName.
            labelResId = -1;
        }

    }

}
