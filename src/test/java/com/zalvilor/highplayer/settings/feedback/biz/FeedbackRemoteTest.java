package com.zalvilor.highplayer.settings.feedback.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalvilor.highplayer.settings.feedback.bean.FeedbackSubmitResponseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

/** Issue 3 job 7: the feedback form goes to the stand-in as multipart parts and its code is read. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRemoteTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(new StandInServer());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void sendsTheFormWithTheZipAndReadsTheCode() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feedback.zip");
        byte[] zipBytes = {'P', 'K', 5, 6, 0, 0, 0, 0};
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(zipBytes);
        }

        FeedbackSubmitResponseBean answer = new FeedbackRemote().submitFeedback("111",
                "Video stops \uD83D\uDE00 at 1:00", "Email", "me@gmail.com", "1.0", "15",
                "A phone model name over sixteen", zip);

        assertEquals("200", answer.code);
        Map<String, StandInServer.Part> form = server.getFeedbacks().get(0);
        assertEquals("111", form.get("fbItems").text());
        // The surrogate pair in the content is dropped, leaving two spaces between the words.
        assertEquals("Video stops  at 1:00", form.get("content").text());
        assertEquals("Email", form.get("contactWay").text());
        assertEquals("me@gmail.com", form.get("contact").text());
        assertEquals("1.0", form.get("appVersion").text());
        assertEquals("15", form.get("androidVersion").text());
        // The phone model is cut to its first 16 characters, so the 31-character input becomes "A
        // phone model na".
        assertEquals("A phone model na", form.get("phoneModel").text());
        assertEquals("feedback.zip", form.get("zip").fileName);
        assertArrayEquals(zipBytes, form.get("zip").bytes);
    }
}
