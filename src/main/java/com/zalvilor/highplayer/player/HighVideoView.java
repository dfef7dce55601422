/*
 * Extends IjkVideoView with a lock-screen flag that lockScreen sets and isLockScreened returns.
 * The four constructors only pass their arguments to the matching superclass constructors.
 */
package com.zalvilor.highplayer.player;

import android.content.Context;
import android.util.AttributeSet;

import tcking.github.com.giraffeplayer.IjkVideoView;

public class HighVideoView extends IjkVideoView {
    /**
     * Each new view starts unlocked, and only lockScreen changes the flag.
     */
    private boolean mLocked = false;

    public HighVideoView(Context context) {
        super(context);
    }

    public HighVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HighVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void lockScreen(boolean lock) {
        mLocked = lock;
    }

    public boolean isLockScreened() {
        return mLocked;
    }
}
