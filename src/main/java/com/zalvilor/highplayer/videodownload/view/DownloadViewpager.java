/*
 * ViewPager whose swiping can be switched off. While noScroll is set, both touch handlers return
 * false. The pager then neither intercepts touches from its children nor consumes them, so pages
 * do not move under the finger. setNoScroll can toggle this at any time. Page changes made from
 * code go through unchanged.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DownloadViewpager extends ViewPager {

    /**
     * Starts false, so the pager swipes normally until setNoScroll(true) is called.
     */
    private boolean noScroll = false;
    public DownloadViewpager(Context context) {
        super(context);
    }

    public DownloadViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
