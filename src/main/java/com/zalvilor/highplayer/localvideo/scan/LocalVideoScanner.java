/*
 * Finds video files on the device's storage roots, reports each one to an optional listener,
 * mirrors it into a database table and returns the full list. scanByType records the type and
 * chooses one of two walks. Type 3 visits the configured paths under each root. Type 4 first
 * deletes database rows whose files no longer exist and then walks every root in full. Each root
 * gets its own pool thread, all threads add to one shared list under its monitor, and the caller
 * blocks until the pool finishes. The listener, paths and scanAllDirs flag are read by the worker
 * threads, so they must be set before a scan.
 */
package com.zalvilor.highplayer.localvideo.scan;

import android.text.TextUtils;

import com.zalvilor.highplayer.base.utils.ExternalStorageUtils;
import com.zalvilor.highplayer.base.utils.VideoInfoUtils;
import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;
import com.tcl.framework.log.NLog;
import com.tcl.mig.commonframework.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LocalVideoScanner {
    public static final String TAG = LocalVideoScanner.class.getSimpleName();

    /**
     * Receives each found video from the scanning threads and the final list from scanByType; null
     * means no callbacks are made.
     */
    private ScanListener listener = null;
    /**
     * When true, the configured paths are used as full paths rather than relative to each root,
     * and only one root task is started.
     */
    private boolean scanAllDirs = false;
    private List<String> scanPaths = null;

    /**
     * Created once per scanner and both read and written by every scanning thread.
     */
    private VideoDao database = null;
    /**
     * Passed to onVideoFound; calling getVideosByType directly leaves it at the value of the last
     * scanByType call, which is zero before any call.
     */
    private int scanType;

    public LocalVideoScanner() {
        database = new VideoDao(BaseApplication.getAppContext());
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void setScanPaths(List<String> scanPaths) {
        this.scanPaths = scanPaths;
    }

    public void setScanAllDirs(boolean scanAllDirs) {
        this.scanAllDirs = scanAllDirs;
    }

    /**
     * Runs on the calling thread and delivers the result through onScanFinished after every root
     * has been walked.
     */
    public void scanByType(int type) {
        this.scanType = type;
        final ArrayList<LocalVideoModel> models = getVideosByType(type);
        if (this.listener != null) {
            this.listener.onScanFinished(type, models);
        }
    }

    public ArrayList<LocalVideoModel> getVideosByType(int type) {
        ArrayList<LocalVideoModel> models = null;
        // 3 scans the configured paths, 4 scans the whole storage roots
        if (type == 3) {
            models = scanGivenPaths();
        } else if (type == 4) {
            models = scanWholeStorage();
        }

        // Any type other than 3 or 4 gives null, not an empty list.
        return models;
    }

    /**
     * Returns an empty list without starting any thread when no storage root is reported.
     */
    private ArrayList<LocalVideoModel> scanGivenPaths() {
        final ArrayList<LocalVideoModel> videos = new ArrayList<LocalVideoModel>();
        final ArrayList<String> rootDirs = new ExternalStorageUtils().getStoragePaths();
        if (rootDirs == null || rootDirs.size() == 0) {
            return videos;
        }

        // Pool size equals the number of roots, e.g. internal storage plus one SD card gives two
        // threads, each filling the shared videos list. With scanAllDirs the given paths are the
        // same for every root, so only one task scans them.
        ExecutorService pool = Executors.newFixedThreadPool(rootDirs.size());
        for (final String dir : rootDirs) {
            pool.submit(new Runnable() {
                public void run() {
                    scanRootDirs(videos, dir, scanPaths);
                }
            });
            if (scanAllDirs && scanPaths != null && scanPaths.size() > 0) {
                break;
            }
        }
        pool.shutdown();
        try {
            // Waits with no practical time limit so the list is complete before it is returned; an
            // interrupt is logged and the list is returned at once, possibly before the tasks have
            // finished.
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return videos;
    }

    private ArrayList<LocalVideoModel> scanWholeStorage() {
        // Clean video files database.
        List<LocalVideoModel> videoModels = database.getAll();
        // A row is deleted whenever its file is gone, even if that file's root is no longer
        // reported.
        if (videoModels != null) {
            for (LocalVideoModel item : videoModels) {
                File itemFile = new File(item.mFilePath);
                if (!itemFile.exists()) {
                    database.deleteByPath(item.mFilePath);
                }
            }
        }

        final ArrayList<LocalVideoModel> videos = new ArrayList<LocalVideoModel>();
        final ArrayList<String> rootDirs = new ExternalStorageUtils().getStoragePaths();
        if (rootDirs == null || rootDirs.size() == 0) {
            return videos;
        }

        ExecutorService pool = Executors.newFixedThreadPool(rootDirs.size());
        for (final String dir : rootDirs) {
            pool.submit(new Runnable() {
                public void run() {
                    // Null paths make scanRootDirs walk the whole root.
                    scanRootDirs(videos, dir, null);
                }
            });
        }
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        return videos;
    }

    /**
     * With no paths the whole root is walked. Otherwise, with scanAllDirs each path is used as
     * given. Without it, a path starting with "/" is appended to the root as is, and any other
     * path is joined to the root with File.separator.
     */
    private void scanRootDirs(List<LocalVideoModel> videos, String dir, List<String> pathList) {
        if (pathList == null || pathList.size() == 0) {
            // Depth 12 covers the root plus eleven levels of subfolders below it.
            scanFolder(videos, dir, 12);
            return;
        }
        for (String path : pathList) {
            if (scanAllDirs) {
                scanFolder(videos, path, 12);
            } else {
                // For example, with root /storage/emulated/0, both "/Movies" and "Movies" resolve
                // to /storage/emulated/0/Movies.
                if (path.startsWith("/")) {
                    scanFolder(videos, dir + path, 12);
                } else {
                    scanFolder(videos, dir + File.separator + path, 12);
                }
            }
        }
    }

    /**
     * listFiles gives null for a missing or unreadable folder; that and an empty folder end this
     * branch, as does a depth used up. Subfolders are visited only after all files of this folder.
     */
    private void scanFolder(List<LocalVideoModel> videos, String dir, int scanDepth) {
        // Each level down uses one unit, so a depth of 1 lists this folder's files but none of its
        // subfolders.
        if (scanDepth <= 0) {
            return;
        }
        File folder = new File(dir);
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        List<String> subDirs = new ArrayList<String>();
        for (File file : files) {
            if (file.isDirectory()) {
                subDirs.add(file.getAbsolutePath());
                continue;
            }

            if (!isVideoFile(file)) {
                continue;
            }

            LocalVideoModel localVideoModel = new LocalVideoModel();
            localVideoModel.mFilePath = file.getAbsolutePath();
            localVideoModel.mVideoDuration = VideoInfoUtils.getVideoDuration(file.getAbsolutePath());
            // An empty duration skips the file entirely: it gets no callback, no database write
            // and no list entry.
            if (!TextUtils.isEmpty(localVideoModel.mVideoDuration)) {
                // Skip very short videos and unparsable durations
                try {
                    // For example, "5000" is skipped and "5001" is kept, while "abc" fails to
                    // parse and is skipped as well.
                    if (Long.parseLong(localVideoModel.mVideoDuration) <= 5000L) {
                        continue;
                    }
                } catch (Exception e) {
                    continue;
                }
                localVideoModel.mDownloadTime = file.lastModified();
                localVideoModel.mVideoName = file.getName();
                localVideoModel.mSize = file.length();

                // Can be called from several pool threads at once, one per root, and always runs
                // before the database write.
                if (listener != null) {
                    listener.onVideoFound(scanType, localVideoModel);
                }

                // insert data to videos database
                LocalVideoModel storedVideo = database.findByPath(localVideoModel.mFilePath);
                // A database failure is only logged, and the video is still added to the list.
                try {
                    if (storedVideo == null) {
                        database.insertVideo(localVideoModel.mFilePath, localVideoModel.mDownloadTime, localVideoModel.mVideoName, localVideoModel.mVideoDuration, localVideoModel.mSize);
                    } else if ((!TextUtils.isEmpty(storedVideo.mVideoDuration) && !storedVideo.mVideoDuration.equals(localVideoModel.mVideoDuration)) || (!TextUtils.isEmpty(localVideoModel.mVideoDuration) && !localVideoModel.mVideoDuration.equals(storedVideo.mVideoDuration))) {
                        database.updateVideo(localVideoModel.mFilePath, localVideoModel.mDownloadTime, localVideoModel.mVideoName, localVideoModel.mVideoDuration, localVideoModel.mSize);
                    }
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }

                // The list is shared by the scanning threads of all storage roots
                synchronized (videos) {
                    videos.add(localVideoModel);
                }
            }

        }

        int newDepth = scanDepth - 1;
        for (int i = 0; i < subDirs.size(); i++) {
            scanFolder(videos, subDirs.get(i), newDepth);
        }
    }

    /**
     * Matching uses only the lowercased name suffix and never the file contents, so CLIP.MP4
     * matches and a file with no extension never does.
     */
    private boolean isVideoFile(File file) {
        String fileName = file.getName().toLowerCase();
        return fileName.endsWith(".avi") || fileName.endsWith(".3gp") || fileName.endsWith(".asf") || fileName.endsWith(".asf") || fileName.endsWith(".qt") || fileName.endsWith(".mov") || fileName.endsWith(".swf") || fileName.endsWith(".flv")
                || fileName.endsWith(".rmvb") || fileName.endsWith(".rm") || fileName.endsWith(".ram") || fileName.endsWith(".ra") || fileName.endsWith(".wmv") || fileName.endsWith(".mp4") || fileName.endsWith(".mkv") || fileName.endsWith(".mlv")
                || fileName.endsWith(".mpg") || fileName.endsWith(".mpe") || fileName.endsWith(".mpeg") || fileName.endsWith(".m2v") || fileName.endsWith(".vob") || fileName.endsWith(".tp") || fileName.endsWith(".ts");
    }
}
