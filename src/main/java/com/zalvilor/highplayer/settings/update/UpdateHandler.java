/*
 * Handles the update check's response and downloads the APK in the app. Subclasses implement the
 * Retrofit callback for the update response. They keep the caller's activity in a weak reference
 * and the dialog they show in a shared field. setContext must run before isContextAlive, which
 * reads that reference. checkAndUpdate checks the url, context and network, asks
 * DownloadDialogFragment to confirm when offline or off Wi-Fi, and otherwise calls downloadApk.
 */
package com.zalvilor.highplayer.settings.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.base.utils.download.DownloadListener;
import com.zalvilor.highplayer.base.utils.download.DownloadUtils;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import retrofit2.Callback;

public abstract class UpdateHandler implements Callback<UpdateResponseBean> {

    private static final String LOG_TAG = UpdateHandler.class.getSimpleName();

    /**
     * A weak reference, so a pending check does not hold the activity. isContextAlive casts the
     * referent, so it must be an Activity.
     */
    protected WeakReference<Context> contextRef;
    protected UpdateApi apiClient = new UpdateApi();
    protected Dialog dialog = null;

    public void setContext(final Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * Returns false once the activity has been collected or is finishing, so callbacks can skip UI
     * work on that screen.
     */
    public boolean isContextAlive() {
        Activity activity = ((Activity) contextRef.get());
        return activity != null && !activity.isFinishing();
    }

    /**
     * Exceptions from dismiss are caught and logged instead of propagating to the caller.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
        }
    }

    public static void checkAndUpdate(Context context, String url, String version, String apkSize) {
        // A null or empty url only logs and does nothing, and so does a null context.
        if (url != null && !url.isEmpty()) {
            if (context == null) {
                NLog.d(LOG_TAG, "context is null");
            } else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {
                NLog.d(LOG_TAG, "network is null");
                DownloadDialogFragment.showNoNetworkDialog(context, apkSize, url, version);
            } else if (!NetworkHelper.sharedHelper().isWifiActive()) {
                NLog.d(LOG_TAG, "network is not wifi");
                DownloadDialogFragment.showWifiDialog(context, apkSize, url, version);
            } else {
                downloadApk(context, url, version);
            }
        } else {
            NLog.d(LOG_TAG, "url is null");
        }
    }

    public static void downloadApk(Context context, String url, String version) {
        // Saves to the update folder in the app's external files dir, named app_name, underscore,
        // version, then .apk. If that file already exists, it is installed directly without
        // downloading again.
        File dir = HighPlayerApplication.getInstance().getExternalFilesDir("update");
        StringBuilder fileName = new StringBuilder();
        fileName.append(ResourceUtils.getString(R.string.app_name))
                .append("_").append(version)
                .append(".apk");
        NLog.d(LOG_TAG, fileName.toString());
        String filePath = dir.getPath() + "/" + fileName;
        final File file = new File(filePath);
        NLog.d(LOG_TAG, filePath);
        if (file.exists()) {
            NLog.d(LOG_TAG, "file exists");
            Uri uri = Uri.fromFile(file);
            DownloadUtils.installApk(context, uri);
        } else {
            long downloadId = DownloadUtils.startDownload(url, dir, fileName.toString());
            NLog.d(LOG_TAG, "download id ---> %d", downloadId);
            final DownloadUtils.DownloadObserver observer = new DownloadUtils.DownloadObserver(downloadId);
            observer.setListener(new DownloadListener() {
                @Override
                public void onSuccess(long id) {
                    Uri uri = DownloadUtils.manager.getUriForDownloadedFile(id);
                    // Install apk here
                    DownloadUtils.installApk(context, uri);
                    context.getContentResolver().unregisterContentObserver(observer);
                }

                @Override
                public void onFailed(long id) {
                    context.getContentResolver().unregisterContentObserver(observer);
                }

                @Override
                public void onPending(long id) {}

                @Override
                public void onRunning(long id) {}

                @Override
                public void onPaused(long id) {}

                @Override
                public void onProgress(long id) {
                    context.getContentResolver().unregisterContentObserver(observer);
                }
            });
            Uri uri = Uri.parse("content://downloads/");
            context.getContentResolver().registerContentObserver(uri, true, observer);
        }
    }
}
