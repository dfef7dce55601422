/*
 * Wraps the system DownloadManager. It starts downloads into a given folder, reads a download's
 * row for progress and status, and maps status changes to DownloadListener callbacks through a
 * ContentObserver. It also launches an APK install intent, opens the app's Play Store page with a
 * web fallback, and recognizes Play Store URLs. The manager is fetched once in a static block from
 * the application context, so the application must exist before this class first loads.
 */
package com.zalvilor.highplayer.base.utils.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.SocialIntents;
import com.tcl.framework.log.NLog;

import java.io.File;

public class DownloadUtils {
    public static final String TAG = DownloadUtils.class.getSimpleName();
    /**
     * Used by every method here; it is set when the class loads.
     */
    public static DownloadManager manager;

    static {
        manager = (DownloadManager) HighPlayerApplication.getAppContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns -1 without enqueuing when the folder neither exists nor can be created. Otherwise it
     * returns the id DownloadManager assigns, which is the id queryStatus and DownloadObserver
     * take.
     */
    public static long startDownload(String url, File directory, String fileName) {
        long id = -1;
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // exists() is checked first because mkdirs() returns false for a folder that already
        // exists.
        if (directory.exists() || directory.mkdirs()) {
            // The destination is fileName inside directory, given as a file URI.
            request.setDestinationUri(Uri.withAppendedPath(Uri.fromFile(directory), fileName));
            id = manager.enqueue(request);
        }
        return id;

    }

    // returns {bytes downloaded so far, total size, status}
    private static int[] queryStatus(long downloadId){
        // When no row matches the id, callers get these defaults: -1 bytes, -1 total and status 0.
        // DownloadManager's own status constants are all nonzero.
        int[] status = {-1,-1,0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);

        if(query == null){
            NLog.d(TAG,"query is null");
        }
        Cursor cursor = null;
        try{
            cursor = manager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                status[0] = cursor.getInt(cursor .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status[1] = cursor.getInt(cursor .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                status[2] = cursor.getInt(cursor .getColumnIndex(DownloadManager.COLUMN_STATUS));

            }
        }finally {
            // Closes the cursor even when reading a column throws.
            if(cursor != null){
                cursor.close();
            }
        }
        return status;
    }


    /**
     * Reacts only after it is registered with a ContentResolver. It re-queries the download's row
     * on every notification.
     */
    public static class DownloadObserver extends ContentObserver {

        private DownloadListener listener;
        private long downloadId;

        public DownloadObserver(long downloadId) {
            // With a null Handler, onChange runs on whichever thread delivers the notification
            // rather than on a chosen looper.
            super(null);
            this.downloadId = downloadId;
        }

        /**
         * Set this before the first change arrives, because onChange calls the listener without a
         * null check.
         */
        public void setListener(DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Each notification triggers a fresh query, so the same status, such as running while
            // bytes arrive, can be reported several times in a row.
            int[] status = queryStatus(downloadId);
            int value = status[2];

            switch (value) {
                case DownloadManager.STATUS_FAILED:
                    NLog.i(TAG," DownloadManager.STATUS_FAILED ");
                    listener.onFailed(downloadId);
                    break;
                case DownloadManager.STATUS_PAUSED:
                    NLog.i(TAG," DownloadManager.STATUS_PAUSED ");
                    listener.onPaused(downloadId);

                    break;
                case DownloadManager.STATUS_PENDING:
                    NLog.i(TAG," DownloadManager.STATUS_PENDING ");
                    listener.onPending(downloadId);
                    break;
                case DownloadManager.STATUS_RUNNING:
                    NLog.i(TAG," DownloadManager.STATUS_RUNNING ");
                    listener.onRunning(downloadId);

                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    NLog.i(TAG," DownloadManager.STATUS_SUCCESSFUL ");
                    listener.onSuccess(downloadId);
                    break;
                // queryStatus returns a status of 0 by default, so a missing row (the download
                // was cancelled or removed) ends up here and is reported as failed.
                case 0:
                    listener.onFailed(downloadId);
                    NLog.i(TAG," COLUMN_BYTES_DOWNLOADED_SO_FAR ");
                    break;
                // Any other status value is ignored and no callback is made.
                default:
                    break;
            }
        }

    }



    /**
     * Install apk with path
     *
     * @param context     context
     * @param downloadUri download path
     * @return starting install apk job status
     */
    public static boolean installApk(Context context, Uri downloadUri) {
        // A null Uri logs a warning and returns false. Otherwise it returns true once
        // startActivity returns, which does not mean the install has finished.
        if (downloadUri != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(downloadUri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context start the installer.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
            return true;
        } else {
            NLog.w("ContextUtils", "download complete intent has no path param");
            return false;
        }

    }

    public static void openGooglePlay(Context context) {
        String packageName = AppInfo.getPackageName();
        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
        googlePlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets the Play Store app's activity by its explicit class name.
        googlePlayIntent.setClassName("com.android.vending",
                "com.google.android.finsky.activities.MainActivity");
        googlePlayIntent.setData(Uri.parse("market://details?id=" + packageName));
        // If this start fails, the same details page opens as an https URL. The result of that
        // second attempt is not checked.
        if (!SocialIntents.startActivitySafely(context, googlePlayIntent)) {
            Intent safeIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            safeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SocialIntents.startActivitySafely(context, safeIntent);
        }
    }

    public static boolean isGooglePlayUrl(String url) {
        return (!TextUtils.isEmpty(url) &&
                (url.startsWith("https://play.google.com")
                        || url.startsWith("http://play.google.com")
                        || url.startsWith("market:"))
        );
    }

}
