/*
 * A permission request step that, after a plain denial, also shows a snackbar on the given view
 * offering to open this app's settings.
 */
package com.zalvilor.highplayer.base.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

public class PermissionSnackBarAction extends RequestPermissionAction {
    private Handler handler = new Handler();
    protected String message = "";
    View view;
    Context hostContext;
    String permission;

    public PermissionSnackBarAction(Activity activity, View view, String permission)
    {
        super(activity, permission);
        this.view = view;
        this.permission = permission;
        this.hostContext = activity;
    }

    public String getMessage(){
        return message;
    }

    @Override
    protected void onAlwaysDenied() {
        super.onAlwaysDenied();
    }

    @Override
    protected void onDenied() {
        // A denial is handled only while canRequest is set; otherwise neither the rejection
        // callback to the next step nor the snackbar runs.
        if (canRequest) {
            super.onDenied();
            // Posted to a Handler bound to the constructing thread's looper, so the snackbar
            // appears on a later pass of that loop rather than inside the result callback.
            handler.post(new Runnable() {
                public void run() {
                    SnackbarHelper.showPermissionSnackbar(view,
                            permission,
                            hostContext);
                }
            });
        }
    }

}
