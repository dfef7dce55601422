/*
 * Shows short, long and custom-layout toasts through one shared Toast built on the application
 * context and reused by every call. The show methods create it if needed, reset its duration,
 * bottom gravity and rotateIcon through configureToast, then let makeToast or makeCustomToast
 * inflate a fresh view into it and show it. Calling the make methods directly skips that reset and
 * keeps whatever settings the shared toast last had.
 */
package com.zalvilor.highplayer.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilor.videoplayer.you.media.R;
import com.tcl.framework.util.DeviceManager;
import com.tcl.mig.commonframework.base.BaseApplication;

public class ToastUtils {

    /**
     * Static fields initialise in textual order, so appContext is set before BOTTOM_MARGIN
     * converts 60 with it.
     */
    private static Context appContext = BaseApplication.c();

    private static Toast toast;

    public static final int BOTTOM_MARGIN = DeviceManager.dip2px(appContext, 60);

    /**
     * makeCustomToast spins the icon only when this is 1; showCustomToast resets it to 0 first, so
     * a spinning icon needs rotateIcon set to 1 followed by a direct makeCustomToast call.
     */
    public static int rotateIcon = 0;

    private static Toast getToast() {
        if (toast == null) {
            toast = new Toast(appContext);
        }
        return toast;
    }

    /**
     * Dereferences toast directly, so getToast must have run first, as every show method does.
     */
    private static void configureToast() {
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, BOTTOM_MARGIN);
        rotateIcon = 0;
    }

    public static Toast makeToast(int stringId) {
        getToast();
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.toast_base_layout, null);
        TextView tv = v.findViewById(R.id.toast_base_msg);
        tv.setText(stringId);

        toast.setView(v);

        return toast;
    }

    public static Toast makeCustomToast(int layout, int tvID, int stringId, int imageID, int drawbleId) {
        getToast();

        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(layout, null);
        TextView tv = v.findViewById(tvID);
        tv.setText(stringId);

        ImageView iv = v.findViewById(imageID);
        iv.setBackgroundResource(drawbleId);
        if (rotateIcon == 1) {
            startRotation(iv);
        }
        toast.setView(v);

        return toast;
    }

    public static void showShortToast(int stringId) {
        getToast();
        configureToast();

        makeToast(stringId).show();
    }

    public static void showCustomToast(int layout, int tvID, int stringId, int imageID, int drawbleId) {
        getToast();
        configureToast();

        makeCustomToast(layout, tvID, stringId, imageID, drawbleId).show();
    }

    public static void showLongToast(int stringId) {
        getToast();
        configureToast();

        // makeToast returns the same shared instance, so the LENGTH_LONG set next overrides the
        // short duration configureToast just applied.
        toast = makeToast(stringId);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void startRotation(View view) {
        // Turns the view a full circle about its own centre once per second at constant speed,
        // restarting forever until the animation is cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        view.startAnimation(rotateAnimation);
    }
}
