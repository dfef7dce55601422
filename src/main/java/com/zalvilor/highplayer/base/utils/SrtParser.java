/*
 * Turns SubRip text, read as UTF-8, into a SubtitleFile whose cues are keyed by start time. Each
 * timing line opens a cue, the non-empty lines after it become its text, and a blank line or the
 * end of input passes the cue to add, which stores it.
 */
package com.zalvilor.highplayer.base.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads SubRip (.srt) text: blocks of an index line, a "hh:mm:ss,ms --> hh:mm:ss,ms" line and
 * text lines, separated by blank lines.
 */
public class SrtParser {

    private static final String MODE = "hh:mm:ss,ms";

    public SubtitleFile parse(String fileName, InputStream in) throws IOException {
        SubtitleFile file = new SubtitleFile();
        file.fileName = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        SubtitleCue cue = null;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // Removes any byte order mark so that the first line of the file compares like the
            // others.
            line = line.replace("\uFEFF", "").trim();
            if (line.contains("-->")) {
                String[] times = line.split("-->");
                cue = new SubtitleCue();
                cue.start = new TimeCode(MODE, times[0].trim());
                cue.end = new TimeCode(MODE, times[1].trim());
                text.setLength(0);
            } else if (line.isEmpty()) {
                add(file, cue, text);
                // Clearing the cue makes the next block's index line fall through every branch, so
                // it never reaches the text.
                cue = null;
            } else if (cue != null) {
                if (text.length() > 0) {
                    // Several text lines are joined into one: "Hello" and then "World" give
                    // "Hello<br />World".
                    text.append("<br />");
                }
                text.append(line);
            }
        }
        // The last block may end without a blank line, so whatever cue is still open is stored
        // here.
        add(file, cue, text);
        return file;
    }

    private static void add(SubtitleFile file, SubtitleCue cue, StringBuilder text) {
        if (cue == null) {
            return;
        }
        cue.text = text.toString();
        int key = cue.start.milliseconds;
        // Cues that start together stay apart, in file order.
        while (file.cues.containsKey(key)) {
            // Two cues that both start at 5000 ms get the keys 5000 and 5001.
            key++;
        }
        file.cues.put(key, cue);
    }
}
