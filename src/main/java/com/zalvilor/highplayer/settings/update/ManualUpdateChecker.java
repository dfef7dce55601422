/*
 * Runs an update check that the user started and reports the result in a dialog. setContext shows
 * a no-network dialog when offline. Otherwise it builds the check call, shows a loading dialog
 * tied to that call, and enqueues the call 500 ms later with this object as callback. onResponse
 * and onFailure close the current dialog and stay silent for a cancelled call; otherwise they show
 * a failure, latest-version or update dialog. A newer version is also recorded in the "update"
 * preferences that UpdateChecker reads.
 */
package com.zalvilor.highplayer.settings.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.LocaleUtils;
import com.zalvilor.highplayer.settings.update.bean.UpdateBean;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;
import com.tcl.framework.log.NLog;
import com.tcl.framework.network.NetworkHelper;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 检查升级帮助类
 */
public class ManualUpdateChecker extends UpdateHandler {
    private static final String TAG = ManualUpdateChecker.class.getName();

    @Override
    public void setContext(Context context) {
        super.setContext(context);

        // When offline, only the no-network dialog is shown and no call is built.
        if(!NetworkHelper.sharedHelper().isNetworkAvailable()){
            if (isContextAlive()) {
                dialog = UpdateDialog.showNoNetworkDialog(contextRef.get());
            }
            return;
        }

        if (isContextAlive()) {
            //访问服务器接口，并在回调中尝试显示自动升级
            String channel = AppInfo.getChannel();
            String lang = LocaleUtils.getLocaleTag(HighPlayerApplication.getInstance());
            long versionCode = AppInfo.getVersionCode();
            // The request carries the channel, the installed version code as a string, and the
            // locale tag.
            final Call<UpdateResponseBean> call = UpdateApi.checkUpdate(channel, String.valueOf(versionCode), lang);
            NLog.d(TAG, "HandUpdate checkUpdate call = " + call);
            if (isContextAlive()) {
                // The call is enqueued 500 ms later, while the loading dialog below is shown right
                // away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        call.enqueue(ManualUpdateChecker.this);
                    }
                },500);
            }
            dialog = UpdateDialog.showLoadingDialogWithCall(contextRef.get(), call);
        }
    }

    @Override
    public void onResponse(Call<UpdateResponseBean> call, Response<UpdateResponseBean> response) {
        // Closes the loading dialog before any result dialog replaces the dialog field.
        if (dialog != null && dialog.isShowing() && isContextAlive()) {
            dialog.dismiss();
        }
        // A cancelled call ends with no dialog at all.
        if (call.isCanceled()) {
            return;
        } else {
            try {
                // Failed status codes, TaskException from checkResponse and an empty body all lead
                // to showCheckFailedDialog. Other exceptions are not caught here.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, "update is fail");
                    NLog.e(TAG, String.valueOf(response.code()));
                    if (isContextAlive()) {
                        dialog = UpdateDialog.showCheckFailedDialog(contextRef.get());
                    }
                    return;
                }
                UpdateApi.checkResponse(response);
            } catch (TaskException e) {
                //Task指令异常，同样报加载失败
                NLog.printStackTrace(e);
                if (isContextAlive()) {
                    NLog.e(TAG, "update is fail");
                    NLog.e(TAG, response.body().code);
                    dialog = UpdateDialog.showCheckFailedDialog(contextRef.get());
                }
                return;
            }
        }
        UpdateResponseBean bodyBean = response.body();
        if (bodyBean == null) {
            NLog.e(TAG, "update is fail, respone is null");
            if (isContextAlive()) {
                dialog = UpdateDialog.showCheckFailedDialog(contextRef.get());
            }
            return;
        }
        UpdateBean updateBean = bodyBean.data;
        // Null data gets the same latest-version dialog as "no newer version" below.
        if (updateBean == null) {
            if (isContextAlive()) {
                dialog = UpdateDialog.showLatestVersionDialog(contextRef.get());
                NLog.d(TAG, "no new Version");
            }
            return;
        }
        int versionCode = AppInfo.getVersionCode();
        // Only a strictly greater innerVersion counts as new; an equal one gets the latest-version
        // dialog.
        if (updateBean.innerVersion > versionCode) {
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

            // A bean that differs from the stored newVersion (by UpdateBean.equals) replaces it.
            // With popup > 0 or forceUpdate it also becomes showVersion; otherwise a stored
            // showVersion whose innerVersion is not below the new one is cleared. Example: a
            // stored showVersion of 12 and a new bean of 11 with popup 0 and no force clears it.
            if (!updateBean.equals(newVersion)) {
                editor.putString("newVersion", gson.toJson(updateBean));
                if (updateBean.popup > 0||updateBean.forceUpdate) {
                    editor.putString("showVersion", gson.toJson(updateBean));
                } else if (showVersion != null && updateBean.innerVersion <= showVersion.innerVersion) {
                    editor.putString("showVersion", "");
                }
            }
            editor.apply();
            // Unlike the automatic check, the update dialog is shown here regardless of popup
            // settings or the last show time.
            if (isContextAlive()) {
                dialog = UpdateDialog.showUpdateDialog(contextRef.get(), updateBean.version, updateBean.apkSize,
                        updateBean.description, updateBean.downloadUrl,updateBean.forceUpdate);
            }
        } else {
            if (isContextAlive()) {
                dialog = UpdateDialog.showLatestVersionDialog(contextRef.get());
                NLog.d(TAG, "no new Version");
            }
        }
    }

    @Override
    public void onFailure(Call<UpdateResponseBean> call, Throwable t) {
        NLog.d(TAG, "HandUpdate onFailure t = " + t);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (call.isCanceled()) {
            return;
        } else if (isContextAlive()) {
            dialog = UpdateDialog.showCheckFailedDialog(contextRef.get());
            if (t != null) {
                NLog.e(TAG, "update fail cause: " + t.getMessage());
            }
        }
    }
}
