/*
 * Sorts videos by their mSize field so that the biggest file comes first.
 */
package com.zalvilor.highplayer.base.utils;

import com.zalvilor.highplayer.localvideo.bean.LocalVideoModel;

import java.util.Comparator;

/**
 * Largest first.
 */
public class SizeComparator implements Comparator<LocalVideoModel> {
    @Override
    public int compare(LocalVideoModel a, LocalVideoModel b) {
        // The arguments are swapped, b before a, which gives descending order.
        return Long.compare(b.mSize, a.mSize);
    }
}
