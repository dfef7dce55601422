/*
 * Guards dialog display against activities that are already finishing.
 */
package com.zalvilor.highplayer.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {

    /**
     * Shows the dialog unless the activity it belongs to is finishing.
     */
    public static void show(Dialog dialog) {
        Context context = dialog.getContext();
        // Unwraps ContextWrapper layers, such as themed contexts, until an Activity or the
        // innermost base context is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Dialogs whose context never resolves to an Activity are still shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }
}
