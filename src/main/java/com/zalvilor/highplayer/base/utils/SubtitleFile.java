package com.zalvilor.highplayer.base.utils;

import java.util.TreeMap;

/**
 * The cues of one subtitle file, keyed and ordered by start time in milliseconds.
 */
public class SubtitleFile {
    public String fileName;
    public TreeMap<Integer, SubtitleCue> cues = new TreeMap<>();
}
