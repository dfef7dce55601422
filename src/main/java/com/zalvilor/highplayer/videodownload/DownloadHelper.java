/*
 * Builds download requests for the download library and picks the folder that videos are saved to.
 * createAndStartDownload gets a target file from createDownloadUri, then passes it with the source
 * URI to startDownload, which hands the request to the DownloadManager singleton. The folder
 * depends on the "saveDir" value in the "setting" preferences. Value 1 asks getSdCardPath for a
 * second storage volume and falls back to the app folder under the shared Movies directory when
 * none works. Pause and cancel only forward a download id to the manager.
 */
package com.zalvilor.highplayer.videodownload;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.base.utils.ToastUtils;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

import java.io.File;

import org.aisen.download.DownloadManager;
import org.aisen.download.f;

public class DownloadHelper {

    /**
     * Returns true in every case, since nothing here reports whether handing over the request
     * worked.
     */
    public static boolean startDownload(Uri url, Uri savePath, long duration, String thumbnailUrl) {
        f request = new f(url, savePath);
        request.a(duration);
        String fileName = savePath.getPath();
        // The text after the last slash of the target path is passed to the request, so
        // "/sdcard/Movies/app/clip.mp4" gives "clip.mp4". A path with no slash gives -1 here, so
        // substring(0) passes it whole.
        int index = fileName.lastIndexOf("/");
        // The CharSequence cast selects that overload of a, distinct from the String one used for
        // thumbnailUrl on the next line.
        request.a((CharSequence) fileName.substring(index + 1, fileName.length()));
        request.a(thumbnailUrl);
        request.a(1001);
        request.b(2);
        request.c(2);
        DownloadManager.getInstance().a(request);
        return true;
    }

    /**
     * Returns false, after a short toast, only when createDownloadUri gives null; otherwise the
     * download is started and true is returned.
     */
    public static boolean createAndStartDownload(Uri url, String title,
                                                 String ext, long duration,
                                                 String thumbnailUrl) {
        Uri uri = DownloadHelper.createDownloadUri(title, ext);
        if (uri == null) {
            ToastUtils.showShortToast(R.string.create_download_fail);
            return false;
        } else {
            DownloadHelper.startDownload(url, uri, duration, thumbnailUrl);
        }
        return true;
    }

    public static void pauseDownload(int downloadId) {
        DownloadManager.getInstance().a(downloadId);
    }

    public static void cancelDownload(int downloadId) {
        DownloadManager.getInstance().b(downloadId);
    }

    /**
     * Setting 0, which is also the default when unset, uses <external storage>/Movies/<app name>.
     * Setting 1 tries <volume>/data/<app name> first. Any other value leaves dst null, so null is
     * returned. Null is also returned when a needed folder cannot be created. Only the parent
     * folders are made; the file itself is not created.
     */
    public static Uri createDownloadUri(String title, String ext) {
        File dst = null;
        int type = new PrefsHelper("setting").getInt("saveDir", 0);
        if (type == 0) {
            dst = new File(Environment
                    .getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES
                    + File.separator + ResourceUtils.getString(R.string.app_name));
            if (!dst.exists()) {
                if (!dst.mkdirs()) {
                    return null;
                }
            }
        } else if (type == 1) {
            File otherPath = null;
            if (Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState())) {
                // When getSdCardPath returns an empty string, this path becomes "/data/<app
                // name>", starting at the root.
                otherPath = new File(getSdCardPath() + File.separator + "data"
                        + File.separator + ResourceUtils.getString(R.string.app_name));
                if (!otherPath.exists()) {
                    if (!otherPath.mkdirs()) {
                        // Resetting to null sends control into the fallback branch below instead
                        // of returning at once.
                        otherPath = null;
                    }
                }
            }
            if (otherPath == null) {
                otherPath = new File(Environment
                        .getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES
                        + File.separator + ResourceUtils.getString(R.string.app_name));
                if (!otherPath.exists()) {
                    if (!otherPath.mkdirs()) {
                        return null;
                    }
                }
            }
            dst = otherPath;
        }
        if (dst != null) {
            // The title is used as given: title "clip" and ext "mp4" give "clip.mp4", with no
            // characters replaced.
            String fileName = title + "." + ext;
            dst = new File(dst, fileName);
        }
        return dst != null ? Uri.fromFile(dst) : null;
    }

    /**
     * Calls StorageManager's getVolumePaths by reflection and returns the first volume path that
     * has at least one entry and is not the primary external storage. Returns "" before
     * Gingerbread, when no volume qualifies, or when the reflective call throws; the exception is
     * logged.
     */
    public static String getSdCardPath() {
        String sdCardPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StorageManager sm = (StorageManager) HighPlayerApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
            String primaryStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
            // 查找主存储以外的非空存储卷
            try {
                String[] paths = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
                for (int i = 0; i < paths.length; ++i) {
                    String path = paths[i];
                    File file = new File(path);
                    // Volumes are checked in the order returned, and an empty volume is skipped
                    // even when it is not the primary one.
                    if (file.listFiles().length > 0) {
                        if (primaryStorage.equals(path)) {
                            continue;
                        }
                        sdCardPath = path;
                        break;
                    }
                }
            } catch (Exception ex) {
                NLog.printStackTrace(ex);
            }
        }
        return sdCardPath;
    }
}
