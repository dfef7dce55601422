/*
 * Runs the automatic update check and decides whether to pop up an update dialog. setContext
 * enqueues the check when online and otherwise falls back to showCachedUpdate. When a newer
 * version arrives, onResponse updates "newVersion" and "showVersion" in the "update" preferences.
 * It then shows the dialog only when the saved showVersion passes a time throttle kept under
 * "updateShowTime". No path here shows a failure dialog, and showCachedUpdate shows only a cached
 * forced update.
 */
package com.zalvilor.highplayer.settings.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.LocaleUtils;
import com.zalvilor.highplayer.settings.update.bean.UpdateBean;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用于检查并更新版本信息
 */
public class UpdateChecker extends UpdateHandler {
    private static final String TAG = UpdateChecker.class.getName();

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        //访问服务器接口，并在回调中尝试显示自动升级
        String channel = AppInfo.getChannel();
        String lang = LocaleUtils.getLocaleTag(HighPlayerApplication.getInstance());
        long versionCode = AppInfo.getVersionCode();
        // The call is built even when offline, where it is simply not enqueued.
        Call<UpdateResponseBean> call = UpdateApi.checkUpdate(channel, String.valueOf(versionCode), lang);
        if (NetworkHelper.sharedHelper().isNetworkAvailable()) {
            call.enqueue(this);
        } else {
            showCachedUpdate();
        }
    }

    @Override
    public void onResponse(Call<UpdateResponseBean> call, Response<UpdateResponseBean> response) {
        if (dialog != null && dialog.isShowing() && isContextAlive()) {
            dialog.dismiss();
        }
        if (call.isCanceled()) {
            return;
        } else {
            try {
                // A failed status only logs; it does not use the cached fallback that the other
                // errors below use.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, "update is fail");
                    NLog.e(TAG, String.valueOf(response.code()));
                    return;
                }
                // Any exception from checkResponse falls back to the cached update.
                UpdateApi.checkResponse(response);
            } catch (Exception e) {
                NLog.printStackTrace(e);
                showCachedUpdate();
                return;
            }
        }
        UpdateResponseBean bodyBean = response.body();
        if (bodyBean == null) {
            showCachedUpdate();
            NLog.e(TAG, "update is fail, respone is null");
            return;
        }
        UpdateBean updateBean = bodyBean.data;
        // No data means no newer version, and nothing is shown.
        if (updateBean == null) {
            NLog.d(TAG, "no new Version");
            return;
        }
        int versionCode = AppInfo.getVersionCode();//获取内部版本号
        if (updateBean.innerVersion > versionCode) {//新版本
            SharedPreferences spf = HighPlayerApplication.getInstance().getSharedPreferences(
                    "update", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            Gson gson = new GsonBuilder().create();
            UpdateBean newVersion = null;
            UpdateBean showVersion = null;
            try {
                String newVersionStr = spf.getString("newVersion", "");
                newVersion = gson.fromJson(newVersionStr, UpdateBean.class);
            } catch (Exception e) {
                NLog.d(TAG, "bean is null");
            }
            try {
                String showVersionStr = spf.getString("showVersion", "");
                showVersion = gson.fromJson(showVersionStr, UpdateBean.class);
            } catch (Exception e) {
                NLog.d(TAG, "bean is null");
            }

            // A changed bean becomes newVersion, and also showVersion when popup > 0 or forced.
            // Otherwise a stored showVersion whose innerVersion is not below the new one is
            // cleared.
            if (!updateBean.equals(newVersion)) {
                editor.putString("newVersion", gson.toJson(updateBean));
                if (updateBean.popup > 0 || updateBean.forceUpdate) {
                    editor.putString("showVersion", gson.toJson(updateBean));
                } else if (showVersion != null && updateBean.innerVersion <= showVersion.innerVersion) {
                    editor.putString("showVersion", "");
                }
            }
            editor.apply();

            // The throttle below reads the stored showVersion, but the dialog shows updateBean's
            // values; an empty showVersion means no pop-up for this version.
            String cachedJsonStr = spf.getString("showVersion", "");
            if (cachedJsonStr.isEmpty()) {
                return;
            }

            UpdateBean cachedBean = null;
            try {
                cachedBean = gson.fromJson(cachedJsonStr, UpdateBean.class);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }
            if (cachedBean == null) {
                editor.apply();
                return;
            }
            // Times are in seconds. With no stored time the default 0 makes the elapsed time the
            // full epoch seconds, so the interval test passes unless the interval is larger than
            // that.
            long updateShowTime = spf.getLong("updateShowTime", 0);
            long currentTime = System.currentTimeMillis() / 1000;

            // A zero interval means 14 days: 14*24*60*60 = 1,209,600 seconds.
            if(cachedBean.popupTimeInterval==0){
                cachedBean.popupTimeInterval = 14*24*60*60;
            }

            // Shows when the interval has passed, popup is 2, or the update is forced. Example:
            // last shown at 1,000,000, now 1,086,400, interval 0 (so 1,209,600), popup 1, not
            // forced; 86,400 is not over the interval, so it returns.
            if (!((currentTime - updateShowTime) > cachedBean.popupTimeInterval
                    || cachedBean.popup == 2
                    || cachedBean.forceUpdate)) {
                editor.apply();
                return;
            }
            NLog.d(TAG, "%d", currentTime);
            NLog.d(TAG, "%d", updateShowTime);
            NLog.d(TAG, "%d", cachedBean.popupTimeInterval);
            // The new show time is stored only by the apply after the dialog, so returning for a
            // dead context drops it.
            editor.putLong("updateShowTime", System.currentTimeMillis() / 1000);
            if(!isContextAlive()){
                return;
            }
            dialog = UpdateDialog.showUpdateDialog(contextRef.get(), updateBean.version, updateBean.apkSize,
                    updateBean.description, updateBean.downloadUrl,updateBean.forceUpdate);
            editor.apply();
        } else {
            if(isContextAlive()) {
                NLog.d(TAG, "no new Version");
            }
        }
    }

    @Override
    public void onFailure(Call<UpdateResponseBean> call, Throwable t) {
        // A cancelled call does nothing; other failures use showCachedUpdate.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (call.isCanceled()) {
            return;
        } else {
            showCachedUpdate();
            NLog.e(TAG, "update fail cause: " + t.getMessage());
        }
    }

    /**
     * Used offline and after errors: it shows the cached showVersion only when that version is
     * newer than the installed one and forced, and stays silent for any other cached entry.
     */
    private void showCachedUpdate() {
        long versionCode = AppInfo.getVersionCode();
        SharedPreferences spf = HighPlayerApplication.getInstance().getSharedPreferences("update",Context.MODE_PRIVATE);
        String cachedJsonStr = spf.getString("showVersion", "");

        if(!cachedJsonStr.equals("")){
            Gson gson = new GsonBuilder().create();
            UpdateBean cachedBean = null;
            try {
                cachedBean = gson.fromJson(cachedJsonStr, UpdateBean.class);
            } catch (Exception e) {
                NLog.printStackTrace(e);
            }

            if(cachedBean!=null&&cachedBean.innerVersion>versionCode){
                if(!cachedBean.forceUpdate){
                    return;
                }
                if(!isContextAlive()){
                    return;
                }
                dialog = UpdateDialog.showUpdateDialog(contextRef.get(), cachedBean.version, cachedBean.apkSize,
                        cachedBean.description, cachedBean.downloadUrl,cachedBean.forceUpdate);
            }
        }
    }
}
