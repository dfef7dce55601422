package com.zalvilor.highplayer.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessBean;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.base.database.VideoHistoryDao;
import com.zalvilor.highplayer.localvideo.LocalVideoActivity;
import com.zalvilor.highplayer.localvideo.LocalVideoActivityTest;
import com.zalvilor.highplayer.localvideo.TestVideos;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.player.view.DefinitionDialog;
import com.zalvilor.highplayer.player.view.DownloadBlockChooseDialog;
import com.zalvilor.highplayer.player.view.DownloadChooseDialog;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    private ServiceController<ScanService> service;
    /**
     * A new file is stored before each test, in the same setUp that clears the history.
     */
    private File movie;

    @Before
    public void setUp() throws Exception {
        // the history database outlives each test (its helper is a process-wide singleton)
        VideoHistoryDao.clearAll();
        TestVideos.mountStorage();
        service = TestVideos.startScanService();
        // 90,000 ms is what gives the 00:01:30 end time asserted below.
        movie = TestVideos.storeMp4("Movies/holiday.mp4", 90_000, 0, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Taps the video in its folder screen and returns the start of the player. */
    private Intent tapVideo() throws Exception {
        final LocalVideoActivity folder = LocalVideoActivityTest.openFolder(movie.getParent(), false);
        final RecyclerView list = folder.findViewById(R.id.local_video_recycler_view);
        TestVideos.waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The tap starts the player from the folder screen. Its intent is taken from the shadow
        // and handed to open.
        return shadowOf(folder).getNextStartedActivity();
    }

    private static ActivityController<PlayActivity> open(Intent play) {
        return Robolectric.buildActivity(PlayActivity.class, play).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Plays for that long, presses back twice and closes the player. */
    private void watchAndLeave(ActivityController<PlayActivity> controller, Duration watched) {
        PlayActivity player = controller.get();
        // The idled duration becomes the position reached, which the history row later stores as
        // its watch time.
        shadowOf(Looper.getMainLooper()).idleFor(watched);
        // The first back press only shows the toast and leaves the player running. The second one
        // finishes it.
        player.onBackPressed();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_base_msg);
        assertEquals("Press back again to leave the player", toast.getText().toString());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // The controller runs the lifecycle to destroy after finishing, and the history row is
        // expected after that.
        controller.pause().stop().destroy();
    }

    private static List<VideoHistoryModel> history() throws Exception {
        final String all = "select * from tb_video_history";
        // Polls until the table has a row and then reads it again for the result. The wait never
        // ends while the table stays empty.
        TestVideos.waitUntil(() -> !VideoHistoryDao.queryBySql(all).isEmpty());
        return VideoHistoryDao.queryBySql(all);
    }

    @Test
    public void playsSeeksAndPausesTheTappedVideo() throws Exception {
        ActivityController<PlayActivity> controller = open(tapVideo());
        PlayActivity player = controller.get();
        assertEquals("holiday", text(player, R.id.app_video_title));

        // Five seconds of looper time shows 00:00:05, and the button reads Pause while the video
        // plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("00:00:05", text(player, R.id.app_video_currentTime));
        assertEquals("00:01:30", text(player, R.id.app_video_endTime));
        assertEquals("Pause", text(player, R.id.app_video_play));

        SeekBar seekBar = player.findViewById(R.id.app_video_seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 500 lands at 00:00:45, half of the 90 seconds, so the bar treats 500 as its
        // midpoint.
        seekBar.setProgress(500);
        drag.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:00:45", text(player, R.id.app_video_currentTime));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Playback continues after the seek: two more seconds give 00:00:47.
        assertEquals("00:00:47", text(player, R.id.app_video_currentTime));

        // After the pause tap, three idle seconds leave the time at 47 and the button reading
        // Play.
        player.findViewById(R.id.app_video_play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Play", text(player, R.id.app_video_play));
        assertEquals("00:00:47", text(player, R.id.app_video_currentTime));
    }

    @Test
    public void leavingRecordsThePlayInHistoryOnceAndUpdatesItNextTime() throws Exception {
        watchAndLeave(open(tapVideo()), Duration.ofSeconds(20));
        List<VideoHistoryModel> rows = history();
        assertEquals(1, rows.size());
        assertEquals(movie.getAbsolutePath(), rows.get(0).getVideoPath());
        assertEquals("00:00:20", rows.get(0).getWatchTime());
        assertEquals("00:01:30", rows.get(0).getDuration());

        // A second play of the same file must update the one row to 00:00:40, not add a row.
        watchAndLeave(open(tapVideo()), Duration.ofSeconds(40));
        TestVideos.waitUntil(() -> "00:00:40".equals(history().get(0).getWatchTime()));
        assertEquals(1, history().size());
    }

    @Test
    public void missingFileShowsTheErrorState() throws Exception {
        Intent play = tapVideo();
        // the file goes away before the player opens it
        movie.delete();
        // After one second, the status view shows the error state for the missing file.
        PlayActivity player = open(play).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_status).getVisibility());
    }

    @Test
    public void siteVideoPlaysThePreferredQualityAndSwitchesThroughTheDefinitionDialog() throws Exception {
        StandInServer server = TestApp.startServer(new StandInServer());
        try {
            PlayActivity player = openSiteVideo(server).get();
            final TextView definition = player.findViewById(R.id.app_video_definition);
            // The definition view shows once the site's streams have arrived.
            TestVideos.waitUntil(() -> definition.getVisibility() == View.VISIBLE);
            // unset, the definition setting means standard: the 360p stream of 360p and 720p
            assertEquals("Standard", definition.getText().toString());
            assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_download).getVisibility());

            definition.performClick();
            // definition_two switches the quality label to HD.
            ShadowDialog.getLatestDialog().findViewById(R.id.definition_two).performClick();
            assertEquals("HD", definition.getText().toString());
        } finally {
            TestApp.stopServer(server);
        }
    }

    /** Opens the stand-in's watch page 101 in the player as a site video, the way a page launches it. */
    private ActivityController<PlayActivity> openSiteVideo(StandInServer server) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Launched from a plain Activity with type SITE. The resulting intent is taken from the
        // shadow and opened.
        new PlayActivity.Builder().setTitle("Street band").setVideoPath(server.getBaseUrl() + "watch/101")
                .setType(PlayActivity.SITE).launch(page);
        return open(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void startedWithoutAVideoTheScreenClosesCleanly() {
        // An ACTION_VIEW intent with no video set, which must still go through pause, stop and
        // destroy.
        ActivityController<PlayActivity> controller = open(new Intent(Intent.ACTION_VIEW));
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void theVideoBeanKeepsItsDurationThroughAParcel() {
        PlayBean bean = new PlayBean();
        bean.mDuration = 90_000;
        bean.mThumbnailUrl = "thumb.png";
        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Rewinds to 0 so that createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        PlayBean copy = PlayBean.CREATOR.createFromParcel(parcel);
        assertEquals(90_000, copy.mDuration);
        assertEquals("thumb.png", copy.mThumbnailUrl);
    }

    @Test
    public void aStreamOfUnknownSizePlaysAndOpensTheQualityDialogs() throws Exception {
        PlayActivity player = open(tapVideo()).get();
        VideoSharpnessBean stream = new VideoSharpnessBean();
        stream.downloadUrl = movie.getAbsolutePath();
        stream.fileSize = "1572864";
        VideoSharpnessResponseBean site = new VideoSharpnessResponseBean();
        site.data = Collections.singletonList(stream);
        // A single stream built by hand is handed to a player that is already playing, and the
        // definition view must appear.
        player.setSiteData(site, 1);
        assertEquals(View.VISIBLE, player.findViewById(R.id.app_video_definition).getVisibility());

        // All three dialogs get the same one-stream list and must be able to show at the same
        // time.
        DownloadChooseDialog choose = new DownloadChooseDialog(player);
        choose.setShowData(site.data);
        choose.show();
        DownloadBlockChooseDialog block = new DownloadBlockChooseDialog(player);
        block.setShowData(site.data);
        block.show();
        DefinitionDialog definition = new DefinitionDialog(player);
        definition.setData(site.data);
        definition.show();
        assertTrue(choose.isShowing() && block.isShowing() && definition.isShowing());
    }

    @Test
    public void aSiteVideoLeftBeforeItsStreamsArriveDoesNotStart() throws Exception {
        StandInServer server = TestApp.startServer(new StandInServer());
        try {
            // Closed at once. Then every thread named siteTask is joined and the main looper is
            // idled, so any late result has run. The definition view must still not be visible.
            ActivityController<PlayActivity> controller = openSiteVideo(server);
            controller.pause().stop().destroy();
            for (Thread lookup : Thread.getAllStackTraces().keySet()) {
                if (lookup.getName().equals("siteTask")) lookup.join();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(View.VISIBLE, controller.get().findViewById(R.id.app_video_definition).getVisibility());
        } finally {
            TestApp.stopServer(server);
        }
    }

    @Test
    public void aSiteVideoLeftWhileItsStreamsAreLookedUpIsNotKeptAlive() throws Exception {
        StandInServer server = TestApp.startServer(new StandInServer());
        // a server that takes the stream lookup and never answers it
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Points the highplayer.server property at the socket that never answers, so the
            // lookup stays running.
            System.setProperty("highplayer.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ActivityController<PlayActivity> controller = openSiteVideo(server);
            controller.pause().stop().destroy();
            // Only a weak reference is kept after destroy. Up to 50 collections, 20 ms apart, give
            // the screen about a second to be freed.
            WeakReference<PlayActivity> left = new WeakReference<>(controller.get());
            controller = null;
            for (int i = 0; i < 50 && left.get() != null; i++) {
                System.gc();
                Thread.sleep(20);
            }
            // The lookup thread is still running, yet the closed screen must have been collected.
            assertTrue(lookupRuns());
            assertNull(left.get());
        } finally {
            TestApp.stopServer(server);
        }
    }

    private static boolean lookupRuns() {
        // True if any live thread is named siteTask.
        for (Thread lookup : Thread.getAllStackTraces().keySet()) {
            if (lookup.getName().equals("siteTask")) return true;
        }
        return false;
    }
}
