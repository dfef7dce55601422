/*
 * A RelativeLayout that can be told, through setIntercept, to claim every touch gesture before its
 * children see it.
 */
package com.zalvilor.highplayer.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that, while intercepting is on, takes every touch away from its children.
 */
public class InterceptRelativeLayout extends RelativeLayout {

    private boolean intercept = false;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true hands the gesture to this layout's own onTouchEvent, and a child that
        // already had it receives a cancel. When intercepting is off, RelativeLayout's default
        // decision applies.
        return intercept || super.onInterceptTouchEvent(ev);
    }
}
