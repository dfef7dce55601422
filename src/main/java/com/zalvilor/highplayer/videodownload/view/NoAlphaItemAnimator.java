package com.zalvilor.highplayer.videodownload.view;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator for the download lists: progress updates change rows many times a second, so a
 * changed row is redrawn in place instead of cross-fading.
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {

    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
