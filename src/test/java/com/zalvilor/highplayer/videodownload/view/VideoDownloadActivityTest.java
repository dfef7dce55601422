/*
 * Exercises VideoDownloadActivity's downloading and downloaded pages against a server that lists
 * one rendition for a watch page. setUp reads that rendition's download URL and fetches its bytes
 * directly, so downloaded files can be compared with what the server sends; it also sets Wi-Fi and
 * fixed storage stats. Downloads are started through DownloadHelper before the screen is opened
 * from the main toolbar, and the helpers read the first row of a page's RecyclerView. Screens
 * opened through follow are collected in screens so tearDown can destroy them before the server
 * stops.
 */
package com.zalvilor.highplayer.videodownload.view;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.highplayer.videodownload.DownloadHelper;
import com.zalvilor.highplayer.videodownload.DownloadUtils;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.videoplayer.you.media.R;

import org.aisen.download.core.status.DownloadStatus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

import static com.zalvilor.highplayer.TestApp.waitFor;
import static com.zalvilor.highplayer.videodownload.DownloadTests.data;
import static com.zalvilor.highplayer.videodownload.DownloadTests.end;
import static com.zalvilor.highplayer.videodownload.DownloadTests.fetch;
import static com.zalvilor.highplayer.videodownload.DownloadTests.follow;
import static com.zalvilor.highplayer.videodownload.DownloadTests.network;
import static com.zalvilor.highplayer.videodownload.DownloadTests.renditions;
import static com.zalvilor.highplayer.TestApp.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadActivityTest {

    /**
     * One 640x360 mp4 rendition titled One, keyed by the watch page path; the first test builds a
     * broken variant by replacing the duration value with a string.
     */
    private static final String GOOD = "\"watch?v=one\": [{\"title\": \"One\", \"size\": \"640x360\", \"ext\": \"mp4\", \"duration\": 3}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String base;
    private String mediaUrl;
    private byte[] served;

    @Before
    public void setUp() throws Exception {
        server = startServer(tmp.getRoot(), data(GOOD));
        base = server.getBaseUrl();
        // The download URL is read through the same renditions request the app makes, so the test
        // fetches exactly the URL the server hands to the app.
        mediaUrl = renditions(base, base + "watch?v=one").get(0).getAsJsonObject().get("downloadUrl").getAsString();
        served = fetch(mediaUrl);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage reports 3000 blocks, 1000 of them free; the first test expects these,
        // at ShadowStatFs' 4096-byte block size, as the total and free space.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1000, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 1000, 1000);
    }

    @After
    public void tearDown() {
        end(server, screens);
    }

    @Test
    public void failedDownloadResumesOnTapAndFinishedOnePlays() throws Exception {
        // The stand-in answers 500 for the rendition while its data is broken.
        TestApp.writeData(tmp.getRoot(), data(GOOD.replace("\"duration\": 3", "\"duration\": \"broken\"")));
        File file = startDownload("One640x360");
        VideoDownloadActivity activity = open();

        RecyclerView downloading = list(activity, 0);
        // The speed column of a failed row carries the service error text; waitFor polls until the
        // row is bound and shows that text.
        waitFor(() -> shown(downloading) && text(row(downloading), R.id.downloading_speed).equals(activity.getString(R.string.download_error_service)));
        assertEquals("One640x360.mp4", text(row(downloading), R.id.downloading_name));
        long block = 4096;
        // 3000 × 4096 = 12288000 bytes total and 1000 × 4096 = 4096000 bytes free, both formatted
        // by DownloadUtils.formatSizeGb into the downloading page's storage line.
        assertEquals(activity.getString(R.string.download_space, DownloadUtils.formatSizeGb(3000 * block),
                DownloadUtils.formatSizeGb(1000 * block)), text(page(activity, 0), R.id.download_storage_space_tv));

        // The good data is restored before the tap, so the resumed download receives the rendition
        // and completes.
        TestApp.writeData(tmp.getRoot(), data(GOOD));
        row(downloading).performClick();
        RecyclerView downloaded = list(activity, 1);
        waitFor(() -> downloaded.getAdapter().getItemCount() == 1 && shown(downloaded));
        assertEquals(0, downloading.getAdapter().getItemCount());
        assertTrue(Arrays.equals(served, Files.readAllBytes(file.toPath())));
        // In the downloaded list the speed column shows the file size, formatted to 2 decimals.
        assertEquals(DownloadUtils.formatSize(served.length, 2), text(row(downloaded), R.id.downloading_speed));

        activity.findViewById(R.id.download_downloaded).performClick();
        row(downloaded).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // PlayActivity is taken through its whole lifecycle before the history is read; loadAll
        // delivers its result asynchronously, hence the wait.
        Robolectric.buildActivity(PlayActivity.class, play).setup().pause().stop().destroy();
        final List<VideoHistoryModel> history = new ArrayList<>();
        VideoHistoryModel.loadAll(history::addAll);
        waitFor(() -> !history.isEmpty());
        assertEquals(file.getAbsolutePath(), history.get(0).getVideoPath());
    }

    @Test
    public void waitingDownloadPausesOnTapAndEditModeDeletesAfterConfirming() throws Exception {
        File one = startDownload("One640x360");
        File two = startDownload("Two640x360");
        // Both downloads finish on Wi-Fi, to the exact byte count fetched in setUp, before the
        // network turns mobile.
        waitFor(() -> one.length() == served.length && two.length() == served.length);
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadHelper.cancelDownload(1);
        // Three and Four are started on a mobile network and queue for Wi-Fi; Three, in the first
        // row, shows the wait text and status QUEUED_FOR_WIFI.
        startDownload("Three640x360");
        startDownload("Four640x360");
        VideoDownloadActivity activity = open();

        RecyclerView downloading = list(activity, 0);
        RecyclerView downloaded = list(activity, 1);
        waitFor(() -> downloaded.getAdapter().getItemCount() == 2 && downloading.findViewHolderForAdapterPosition(1) != null);
        assertEquals(activity.getString(R.string.download_wait), text(row(downloading), R.id.downloading_speed));
        assertEquals(DownloadStatus.QUEUED_FOR_WIFI, status(downloading));
        // Outside edit mode, a plain tap on a queued row pauses it, which gives PAUSED_BY_APP and
        // the pause text.
        row(downloading).performClick();
        waitFor(() -> shown(downloading) && text(row(downloading), R.id.downloading_speed).equals(activity.getString(R.string.download_pause)));
        assertEquals(DownloadStatus.PAUSED_BY_APP, status(downloading));
        // The download_delete menu item toggles edit mode: this click shows each row's delete
        // button, and the click at the end of this block leaves edit mode.
        shadowOf(activity).clickMenuItem(R.id.download_delete);
        waitFor(() -> shown(downloading) && row(downloading).findViewById(R.id.downloading_delete).getVisibility() == View.VISIBLE);
        row(downloading).findViewById(R.id.downloading_delete).performClick();
        confirm(activity.getString(R.string.downloaded_delete_tips));
        // After the deletion is confirmed, only Four is left in the downloading list.
        waitFor(() -> downloading.getAdapter().getItemCount() == 1 && shown(downloading));
        assertEquals("Four640x360.mp4", text(row(downloading), R.id.downloading_name));
        shadowOf(activity).clickMenuItem(R.id.download_delete);

        activity.findViewById(R.id.download_downloaded).performClick();
        shadowOf(activity).clickMenuItem(R.id.download_delete);
        waitFor(() -> shown(downloaded) && row(downloaded).findViewById(R.id.downloaded_checkbox).getVisibility() == View.VISIBLE);
        row(downloaded).performClick();
        View delete = page(activity, 1).findViewById(R.id.downloaded_positive);
        // Tapping a row in edit mode selects it, and the delete button's text counts the
        // selection, here 1.
        assertEquals(activity.getString(R.string.downloaded_delete, 1), ((TextView) delete).getText().toString());
        delete.performClick();
        confirm(activity.getString(R.string.downloaded_delete_tips));
        waitFor(() -> downloaded.getAdapter().getItemCount() == 1);
        // The deleted row was One's, so its file is gone while Two's file stays.
        assertFalse(one.exists());
        assertTrue(two.exists());
    }

    @Test
    public void editModeRowTapKeepsTheDownloadAndEmptiedListLeavesEditMode() throws Exception {
        File one = startDownload("One640x360");
        waitFor(() -> one.length() == served.length);
        network(ConnectivityManager.TYPE_MOBILE);
        DownloadHelper.cancelDownload(1);
        startDownload("Two640x360");
        VideoDownloadActivity activity = open();
        RecyclerView downloading = list(activity, 0);
        RecyclerView downloaded = list(activity, 1);
        waitFor(() -> shown(downloading) && shown(downloaded));
        // in edit mode a tap on a row neither pauses nor resumes its download
        shadowOf(activity).clickMenuItem(R.id.download_delete);
        waitFor(() -> shown(downloading) && row(downloading).findViewById(R.id.downloading_delete).getVisibility() == View.VISIBLE);
        // tap sends real touch events instead of calling performClick, so the row's touch handling
        // runs; the row's status must stay QUEUED_FOR_WIFI.
        tap(row(downloading));
        assertEquals(DownloadStatus.QUEUED_FOR_WIFI, status(downloading));
        shadowOf(activity).clickMenuItem(R.id.download_delete);

        activity.findViewById(R.id.download_downloaded).performClick();
        shadowOf(activity).clickMenuItem(R.id.download_delete);
        waitFor(() -> shown(downloaded) && row(downloaded).findViewById(R.id.downloaded_checkbox).getVisibility() == View.VISIBLE);
        row(downloaded).performClick();
        page(activity, 1).findViewById(R.id.downloaded_positive).performClick();
        confirm(activity.getString(R.string.downloaded_delete_tips));
        waitFor(() -> downloaded.getAdapter().getItemCount() == 0);
        // the next finished download shows as a plain row
        network(ConnectivityManager.TYPE_WIFI);
        // Switching back to Wi-Fi and broadcasting the connectivity change lets the queued Two
        // finish; its row in the emptied downloaded list must show without the edit checkbox.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> downloaded.getAdapter().getItemCount() == 1 && shown(downloaded));
        assertEquals(View.GONE, row(downloaded).findViewById(R.id.downloaded_checkbox).getVisibility());
    }

    @Test
    public void closedScreenStopsReadingStorage() throws Exception {
        ActivityController<VideoDownloadActivity> screen = Robolectric.buildActivity(VideoDownloadActivity.class).setup();
        VideoDownloadActivity activity = screen.get();
        // Waits for the screen's first storage read, then keeps that array to compare by identity.
        waitFor(() -> activity.storageSpace[1] > 0);
        long[] read = activity.storageSpace;
        screen.pause().stop().destroy();
        // The main looper is advanced 16 seconds and the thread sleeps 300 ms, which gives any
        // repeated storage read time to run; a read after destroy that replaced storageSpace would
        // fail assertSame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(300);
        assertSame(read, activity.storageSpace);
    }

    private File startDownload(String title) {
        assertTrue(DownloadHelper.createAndStartDownload(Uri.parse(mediaUrl), title, "mp4", 3, base + "pic/one.png"));
        // The expected file sits under Movies/ plus the app name and is named by the title plus
        // .mp4; for example, One640x360 gives One640x360.mp4.
        return new File(Environment.getExternalStorageDirectory(),
                "Movies/" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + title + ".mp4");
    }

    /** Starts the app and opens the downloads screen from the main screen's toolbar. */
    private VideoDownloadActivity open() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        shadowOf(main).clickMenuItem(R.id.toolbar_download);
        return follow(main, screens);
    }

    private static View page(VideoDownloadActivity activity, int index) {
        // The view pager's child at the index is the page: 0 is downloading and 1 is downloaded,
        // and both pages use the downloading_list id for their list.
        return ((ViewGroup) activity.findViewById(R.id.download_viewpager)).getChildAt(index);
    }

    private static RecyclerView list(VideoDownloadActivity activity, int page) {
        return (RecyclerView) page(activity, page).findViewById(R.id.downloading_list);
    }

    /** Whether the list's first row is laid out. */
    private static boolean shown(RecyclerView list) {
        return list.findViewHolderForAdapterPosition(0) != null;
    }

    private static View row(RecyclerView list) {
        // Throws NullPointerException if the first row is not bound, which is why callers wait for
        // shown first.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The status of the download the list's first row shows. */
    private static int status(RecyclerView list) {
        // Reads the status from the message the holder was last bound to, not from the download
        // records.
        return ((DownloadingAdapter.DownloadingHolder) list.findViewHolderForAdapterPosition(0)).boundMsg.status;
    }

    /** A finger tap, as the touch reaches the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and at point (1,1) inside the view make a tap; idling
        // afterwards lets the work the tap posts run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a showing DeleteConfirmDialog with the expected
        // message, then presses its positive button.
        assertTrue(dialog instanceof DeleteConfirmDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.download_delete_tips)).getText().toString());
        dialog.findViewById(R.id.download_delete_positive).performClick();
    }
}
