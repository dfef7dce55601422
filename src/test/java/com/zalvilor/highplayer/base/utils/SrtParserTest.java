/*
 * Checks that SrtParser reads a subtitle stream into a SubtitleFile whose cues map iterates in
 * start-time order, whatever the cue numbers and line ends.
 */
package com.zalvilor.highplayer.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SrtParserTest {

    @Test
    public void cuesComeInStartOrderWithTheirTimesAndJoinedLines() throws Exception {
        // Cue 1 opens with a byte order mark, uses CRLF ends and begins at 5.5 s. Cue 2 uses LF
        // and begins at 1 s. Cue 3 ends the stream without a newline.
        String srt = "\uFEFF1\r\n00:00:05,500 --> 00:00:07,250\r\nSecond line one\r\nSecond line two\r\n\r\n"
                + "2\n00:00:01,000 --> 00:00:03,000\nFirst\n\n"
                + "3\n01:02:03,456 --> 01:02:04,000\n<i>Last</i>";
        SubtitleFile file = new SrtParser().parse("movie.srt",
                new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));

        // The map's own iteration order is what puts cue 2 first here.
        List<SubtitleCue> cues = new ArrayList<>(file.cues.values());
        assertEquals(3, cues.size());
        assertEquals("First", cues.get(0).text);
        assertEquals(1000, cues.get(0).start.milliseconds);
        assertEquals(3000, cues.get(0).end.milliseconds);
        // The two text lines of a cue are joined with "<br />".
        assertEquals("Second line one<br />Second line two", cues.get(1).text);
        assertEquals(5500, cues.get(1).start.milliseconds);
        assertEquals(7250, cues.get(1).end.milliseconds);
        // Markup in the text is kept as written.
        assertEquals("<i>Last</i>", cues.get(2).text);
        // 01:02:03,456 is 3,600,000 + 120,000 + 3,000 + 456 = 3,723,456 ms.
        assertEquals(3723456, cues.get(2).start.milliseconds);
    }
}
