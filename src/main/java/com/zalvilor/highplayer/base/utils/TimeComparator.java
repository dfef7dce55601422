package com.zalvilor.highplayer.base.utils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.Comparator;

/**
 * Newest first.
 */
public class TimeComparator implements Comparator<LocalVideoModel> {
    @Override
    public int compare(LocalVideoModel a, LocalVideoModel b) {
        // The arguments are swapped, b before a, so the larger mDownloadTime sorts first.
        return Long.compare(b.mDownloadTime, a.mDownloadTime);
    }
}
