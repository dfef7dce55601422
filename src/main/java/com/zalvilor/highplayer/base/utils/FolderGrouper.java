package com.zalvilor.highplayer.base.utils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.zalvilor.highplayer.localvideo.bean.VideoRecord;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups videos by folder. A video inside a scan group's folder (its dir under a storage root,
 * sub-folders included) goes under "#" + the group key; any other video under the absolute path
 * of its parent folder.
 */
public class FolderGrouper {

    public static Map<String, ArrayList<LocalVideoModel>> groupByFolder(List<LocalVideoModel> videos) {
        Map<String, ArrayList<LocalVideoModel>> folders = new LinkedHashMap<>();
        if (videos == null) {
            return folders;
        }
        Map<String, String> groupDirs = groupDirs();
        for (LocalVideoModel video : videos) {
            String key = folderKey(video, groupDirs);
            ArrayList<LocalVideoModel> list = folders.get(key);
            if (list == null) {
                list = new ArrayList<>();
                folders.put(key, list);
            }
            list.add(video);
        }
        return folders;
    }

    /**
     * The videos of one folder key; a null key gives all videos.
     */
    public static List<LocalVideoModel> filterVideosByFolder(String groupId, List<LocalVideoModel> videos) {
        if (groupId == null || videos == null) {
            return videos;
        }
        Map<String, String> groupDirs = groupDirs();
        List<LocalVideoModel> result = new ArrayList<>();
        for (LocalVideoModel video : videos) {
            if (groupId.equals(folderKey(video, groupDirs))) {
                result.add(video);
            }
        }
        return result;
    }

    /** Absolute group folder -> "#" + group key, for every storage root. */
    private static Map<String, String> groupDirs() {
        Map<String, String> dirs = new LinkedHashMap<>();
        List<String> roots = new ExternalStorageUtils().getStoragePaths();
        for (VideoRecord record : ScanGroupManager.getInstance().getGroups()) {
            for (String root : roots) {
                dirs.put(new File(root, record.dir).getAbsolutePath(), "#" + record.groupKey);
            }
        }
        return dirs;
    }

    private static String folderKey(LocalVideoModel video, Map<String, String> groupDirs) {
        String parent = new File(video.mFilePath).getParent();
        if (parent == null) {
            parent = "";
        }
        for (Map.Entry<String, String> dir : groupDirs.entrySet()) {
            if (parent.equals(dir.getKey()) || parent.startsWith(dir.getKey() + File.separator)) {
                return dir.getValue();
            }
        }
        return parent;
    }
}
