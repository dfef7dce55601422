/*
 * Exercises the backend jobs against a StandInServer that starts with its built-in data before
 * each test: InitBiz's start-up config with its tab, splashes and scan groups, the splash picture
 * download, paged column and tag videos, and page renditions. requestInit turns the asynchronous
 * init into a blocking call by polling for the stored splash list. tearDown deletes the scan-group
 * files that the config wrote and reloads the manager, so later tests see the built-in groups.
 */
package com.zalvilor.highplayer.base.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvilor.highplayer.base.biz.bean.PullVideoBean;
import com.zalvilor.highplayer.base.biz.bean.SplashsBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.localvideo.scan.ScanGroupManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

/** The jobs that talk to the app's backend, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerBizTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The no-argument server serves its built-in data; the ids, titles and paths asserted
        // below come from it.
        server = TestApp.startServer(new StandInServer());
    }

    @After
    public void stopServer() {
        TestApp.stopServer(server);
        // The scan groups are process-wide: leave the built-in ones for the tests that follow.
        Context context = RuntimeEnvironment.getApplication();
        for (String file : context.fileList()) {
            if (file.endsWith("_scanDirectorys.mgr")) {
                context.deleteFile(file);
            }
        }
        // Rereads the groups after the files are gone, so the in-memory set matches what is left
        // on disk.
        ScanGroupManager.getInstance().reload();
    }

    /** Runs InitBiz.requestInit and waits until its callback has stored the splash list. */
    private static List<SplashsBean> requestInit() throws InterruptedException {
        InitBiz.getInstance().requestInit();
        PrefsHelper splash = new PrefsHelper("splash");
        // Polls every 10 ms for up to 10 s, idling the main looper each round so the callback
        // posted there can store the list.
        for (long end = System.currentTimeMillis() + 10000; splash.getString("splash", "").isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new Gson().fromJson(splash.getString("splash", ""), new TypeToken<List<SplashsBean>>() {
        }.getType());
    }

    @Test
    public void startUpConfigStoresTabSplashesAndScanGroups() throws Exception {
        List<SplashsBean> splashs = requestInit();

        assertEquals(1, new PrefsHelper("localvideo").getInt("initTab", 0));
        // The stored picture is an absolute URL under the server's base, ready to download.
        assertEquals(server.getBaseUrl() + "pic/splash-summer.png", splashs.get(0).picture);
        assertEquals("Movies/Clips", ScanGroupManager.getInstance().getGroupsByKey("Clips").get(0).dir);
    }

    @Test
    public void scanGroupsReloadedKeepOneRecordPerFolder() {
        ScanGroupManager.getInstance().reload();
        // the built-in groups name two folders under this key
        assertEquals(2, ScanGroupManager.getInstance().getGroupsByKey("VivaVideo").size());
    }

    @Test
    public void splashPictureIsDownloaded() throws Exception {
        String picture = requestInit().get(0).picture;

        byte[] bytes = SplashPicBiz.getInstance().downloadPic(picture).bytes();

        // The first four bytes must be the PNG signature, which shows that image bytes came back.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(bytes, 4));
    }

    @Test
    public void columnAndTagVideosArePaged() throws Exception {
        PullVideoBiz biz = PullVideoBiz.getInstance();
        List<Integer> ids = new ArrayList<>();
        List<PullVideoBean> page;
        // Pages run from 1 with two videos per page until a page comes back empty; tag 11 gives
        // [101, 102], then [103], then an empty third page.
        for (int p = 1; !(page = biz.getPullVideos(11, "tag", p, 2).data).isEmpty(); p++) {
            assertTrue(page.size() <= 2);
            for (PullVideoBean v : page) {
                ids.add(v.videoId);
            }
        }
        assertEquals(java.util.Arrays.asList(101, 102, 103), ids);

        // Page 1 of column 3, with room for ten, holds one video, and its url is built on the
        // server's base.
        List<PullVideoBean> column = biz.getPullVideos(3, "column", 1, 10).data;
        assertEquals(1, column.size());
        assertEquals(server.getBaseUrl() + "watch/301", column.get(0).url);
    }

    @Test
    public void renditionsOfAPageComeWithTheirFiles() throws Exception {
        VideoSharpnessBiz biz = VideoSharpnessBiz.getInstance();

        List<VideoSharpnessBean> list = biz.getSharpness(server.getBaseUrl() + "watch/101").data;

        assertEquals(2, list.size());
        assertEquals("1280x720", list.get(1).size);
        try (InputStream in = new URL(list.get(1).getDownloadUrl()).openStream()) {
            // The downloaded byte count must equal the rendition's declared fileSize string.
            assertEquals(Long.parseLong(list.get(1).fileSize), in.readAllBytes().length);
        }
        // A page URL that is not on this server yields an empty list rather than a failure.
        assertTrue(biz.getSharpness("https://elsewhere.example/watch?v=1").data.isEmpty());
    }
}
