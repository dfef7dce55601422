/*
 * Robolectric tests that drive YoutubeActivity against a local server with two watch pages: one
 * with renditions at 640x360 and 1280x720, the other with a single 176x144 rendition. Each test
 * reaches the activity the way a user would, through the JavaScript bridge of a SiteActivity page.
 * Page events are then played by calling the shadowed WebView's clients directly, since nothing
 * really loads. The network type and the definition preference are set before the activity opens,
 * because the first dialog and the checked row depend on them. The server and the controllers
 * collected in screens are handed to end after each test.
 */
package com.zalvilor.highplayer.youtube;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.zalvilor.highplayer.player.PlayActivity;
import com.zalvilor.highplayer.player.view.DownloadBlockChooseDialog;
import com.zalvilor.highplayer.player.view.DownloadChooseDialog;
import com.zalvilor.highplayer.site.SiteActivity;
import com.zalvilor.videoplayer.you.media.R;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubs.server.StandInServer;

import static com.zalvilor.highplayer.TestApp.waitFor;
import static com.zalvilor.highplayer.videodownload.DownloadTests.data;
import static com.zalvilor.highplayer.videodownload.DownloadTests.end;
import static com.zalvilor.highplayer.videodownload.DownloadTests.fetch;
import static com.zalvilor.highplayer.videodownload.DownloadTests.follow;
import static com.zalvilor.highplayer.videodownload.DownloadTests.network;
import static com.zalvilor.highplayer.videodownload.DownloadTests.renditions;
import static com.zalvilor.highplayer.TestApp.startServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private String base;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Keys are watch-page paths relative to base, and each entry is one rendition with title,
        // frame size, extension and duration. The tests expect a page's renditions in the choose
        // dialog in this order, so index 1 of watch?v=one is the 1280x720 rendition.
        server = startServer(tmp.getRoot(), data(
                "\"watch?v=one\": [{\"title\": \"One\", \"size\": \"640x360\", \"ext\": \"mp4\", \"duration\": 3},"
                + " {\"title\": \"One\", \"size\": \"1280x720\", \"ext\": \"mp4\", \"duration\": 4}],"
                + "\"watch?v=two\": [{\"title\": \"Two\", \"size\": \"176x144\", \"ext\": \"3gp\", \"duration\": 2}]"));
        base = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        end(server, screens);
    }

    @Test
    public void watchPagesOfferTheirOwnRenditionsAndMobileNetworkReminds() throws Exception {
        // On a mobile network, opening a watch page must first show a dialog with the no_wifi_tip
        // message.
        network(ConnectivityManager.TYPE_MOBILE);
        YoutubeActivity activity = openFromPage(base + "watch?v=one");
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        assertEquals(app.getString(R.string.no_wifi_tip), ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        // A net_change broadcast that arrives while the reminder is up must bring a new showing
        // dialog, not leave the old one. Its positive button then lets the watch URL load into the
        // WebView.
        activity.sendBroadcast(new Intent("net_change").putExtra("net_type", 2));
        TestApp.idle();
        assertNotSame(reminder, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(base + "watch?v=one", shadowOf(webView(activity)).getLastLoadedUrl());

        // The frame becomes visible only after the renditions of a finished watch page are looked
        // up, which happens asynchronously, hence waitFor. A finished non-watch page such as tag/1
        // must hide it at once, with no wait.
        final View download = activity.findViewById(R.id.download_frame);
        finishPage(activity, base + "watch?v=one");
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals(2, chooseDialog(download).getAdapter().getCount());
        finishPage(activity, base + "tag/1");
        assertEquals(View.GONE, download.getVisibility());
        finishPage(activity, base + "watch?v=two");
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        ListView list = chooseDialog(download);
        assertEquals(1, list.getAdapter().getCount());
        // The single 176x144 rendition of watch?v=two is labelled definition_level1.
        assertEquals(app.getString(R.string.definition_level1), text(list.getAdapter().getView(0, null, list), R.id.clarity));
    }

    @Test
    public void aNetworkChangeOnWifiWithoutAMobileRadioIsPassedOn() throws Exception {
        // With no mobile network info and wifi connected, one system connectivity change must lead
        // to exactly one net_change broadcast carrying net_type 1. A -1 in the list would mean the
        // extra was missing.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        final List<Integer> types = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                types.add(intent.getIntExtra("net_type", -1));
            }
        }, new IntentFilter("net_change"));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle();
        assertEquals(Arrays.asList(1), types);
    }

    @Test
    public void downloadsTheRenditionOfTheDefinitionSettingIntoMovies() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Definition setting 2 must check the second row (1280x720, labelled definition_level3),
        // while the first row reads definition_level2. Its size text ends with the MB unit string.
        new PrefsHelper("setting").putInt("definition", 2);
        String page = base + "watch?v=one";
        YoutubeActivity activity = openFromPage(page);
        final View download = activity.findViewById(R.id.download_frame);
        finishPage(activity, page);
        waitFor(() -> download.getVisibility() == View.VISIBLE);
        ListView list = chooseDialog(download);
        View low = list.getAdapter().getView(0, null, list);
        View high = list.getAdapter().getView(1, null, list);
        assertEquals(app.getString(R.string.definition_level2), text(low, R.id.clarity));
        assertEquals(app.getString(R.string.definition_level3), text(high, R.id.clarity));
        assertTrue(text(high, R.id.size).endsWith(app.getString(R.string.MB)));
        assertFalse(((RadioButton) low.findViewById(android.support.v7.appcompat.R.id.radio)).isChecked());
        assertTrue(((RadioButton) high.findViewById(android.support.v7.appcompat.R.id.radio)).isChecked());

        // Tapping download saves the checked rendition under Movies/<app name>/, named title, size
        // and extension joined, so One, 1280x720 and mp4 give One1280x720.mp4. The file's bytes
        // must equal what the server returns for that rendition's downloadUrl.
        ShadowDialog.getLatestDialog().findViewById(R.id.download).performClick();
        final byte[] served = fetch(renditions(base, page).get(1).getAsJsonObject().get("downloadUrl").getAsString());
        final File file = new File(Environment.getExternalStorageDirectory(),
                "Movies/" + app.getString(R.string.app_name) + "/One1280x720.mp4");
        // The wait repeats until the whole file matches, since the file may exist before it is
        // fully written.
        waitFor(() -> file.isFile() && Arrays.equals(served, Files.readAllBytes(file.toPath())));
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pageVideoInFullScreenPlaysTheDefinitionRenditionInThePlayer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        new PrefsHelper("setting").putInt("definition", 2);
        YoutubeActivity activity = openFromPage(base + "watch?v=one");
        // A full-screen request from the page's WebChromeClient opens PlayActivity. With
        // definition 2 that activity shows definition_level3, and its own download button opens a
        // DownloadBlockChooseDialog listing both renditions.
        shadowOf(webView(activity)).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        PlayActivity player = follow(activity, screens);
        final TextView definition = (TextView) player.findViewById(R.id.app_video_definition);
        waitFor(() -> app.getString(R.string.definition_level3).equals(definition.getText().toString()));

        player.findViewById(R.id.app_video_download).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadBlockChooseDialog && download.isShowing());
        assertEquals(2, ((ListView) download.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void closedBrowserEndsItsLookupThread() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Only threads that did not exist before opening are counted, so lookup threads that
        // outlive other tests do not match. Once the activity is paused, stopped and destroyed,
        // the thread must end within 10 seconds.
        Set<Thread> before = lookupThreads();
        openFromPage(base + "watch?v=one");
        Set<Thread> opened = lookupThreads();
        opened.removeAll(before);
        assertEquals(1, opened.size());
        // The activity just opened is the last controller in screens.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        Thread thread = opened.iterator().next();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /**
     * Collects live threads named after YoutubeActivity's class name followed by "work". A set is
     * used so the test can take the difference of two snapshots.
     */
    private static Set<Thread> lookupThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(YoutubeActivity.class.getName() + "work")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    /** Opens a site page and lets its script hand a video link to the bridge SiteActivity registered. */
    private YoutubeActivity openFromPage(String url) throws Exception {
        // SiteActivity starts on base + "tag/1", which is not a watch page. Calling onEvent on the
        // registered YoutubeClkHandler with the watch URL does what the page's script would, and
        // follow returns the YoutubeActivity this starts.
        SiteActivity site = Robolectric.buildActivity(SiteActivity.class,
                new Intent(app, SiteActivity.class).putExtra("init_url", base + "tag/1")).setup().get();
        ((YoutubeClkHandler) shadowOf(TestApp.webView(site)).getJavascriptInterface("YoutubeClkHandler")).onEvent(url);
        return follow(site, screens);
    }

    private static WebView webView(YoutubeActivity activity) {
        // The test relies on the WebView being the first child of webview_frame.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview_frame)).getChildAt(0);
    }

    private static void finishPage(YoutubeActivity activity, String url) {
        WebView web = webView(activity);
        // Robolectric's WebView loads nothing, so page completion is signalled by calling the
        // registered WebViewClient's onPageFinished with the given URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** Taps the download button and returns the list of the choose dialog it opens. */
    private static ListView chooseDialog(View download) {
        download.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is a showing DownloadChooseDialog, not the
        // DownloadBlockChooseDialog the player's button opens.
        assertTrue(dialog instanceof DownloadChooseDialog && dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        // Reads a row's TextView by id, used for the clarity label and the size.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
