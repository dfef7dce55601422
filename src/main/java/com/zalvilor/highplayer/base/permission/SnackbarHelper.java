/*
 * Shows a long snackbar on the given view with a permission prompt and a settings action. The
 * action opens this app's settings page and, when the context is a BaseActivity, records the
 * permission name on that activity.
 */
package com.zalvilor.highplayer.base.permission;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.zalvilor.highplayer.base.BaseActivity;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.log.NLog;

public class SnackbarHelper {
    public static void showPermissionSnackbar(View view, final String permission, final Context context) {
        // Any exception from building or showing the snackbar is swallowed, so a view that cannot
        // host a snackbar gives callers no error and no prompt.
        try {
            Snackbar mSnackbar = Snackbar.make(view,
                    context.getResources().getText(R.string.permission_prompt), Snackbar.LENGTH_LONG);
                mSnackbar.setAction(context.getResources().getText(R.string.menu_setting), new View.OnClickListener() {
                public void onClick(View view) {
                    PermissionUtils.openAppSettings(context);
                    if(context instanceof BaseActivity){
                        BaseActivity currentActivity = ((BaseActivity) context);
                        NLog.e("SnackbarHelper", permission.toString());
                        currentActivity.setmPermissionRequest(permission.toString());
                    }
                }
            }).show();
        } catch (Exception e) {
        }
    }
}
