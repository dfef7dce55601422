package com.zalvilor.highplayer.base.utils;

/**
 * One subtitle: shown from start to end; text is HTML, lines joined by "<br />".
 */
public class SubtitleCue {
    public TimeCode start;
    public TimeCode end;
    public String text;
}
