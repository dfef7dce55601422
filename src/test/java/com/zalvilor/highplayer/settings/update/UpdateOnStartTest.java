/*
 * Starts a server whose data carries a latestVersion with innerVersion 20, marks the app's channel
 * in its package metadata, and launches the app to drive the update dialogs it shows. Tests edit
 * the shared latest JSON object and rewrite the data before the next launch. awaitUpdateDialog
 * polls the shown dialogs for a NewVersionDialog or ForceUpdateDialog other than the one passed
 * in. Download requests are read back from the shadow of DownloadUtils.manager, and completion is
 * simulated by setting a request's status and notifying its downloads URI.
 */
package com.zalvilor.highplayer.settings.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.base.utils.download.DownloadListener;
import com.zalvilor.highplayer.base.utils.download.DownloadUtils;
import com.zalvilor.highplayer.main.MainActivity;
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
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StandInServer;

/** Issue 8 job 5: the update check at start, its dialog, and the APK download through the system. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOnStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private JsonObject data;
    private JsonObject latest;

    @Before
    public void setUp() throws Exception {
        data = JsonParser.parseString(new TestApp.Data(0).json()).getAsJsonObject();
        latest = JsonParser.parseString("{innerVersion: 20, version: '2.0', apkSize: '9.8M', description: 'Faster scanning',"
                + " downloadUrl: 'apk/highplayer-2.0.apk', forceUpdate: false, popup: 1, popupTimeInterval: 0}").getAsJsonObject();
        data.add("latestVersion", latest);
        server = TestApp.startServer(tmp.getRoot(), data.toString());
        // a build for a channel outside the store, which downloads its own APK
        channel("direct");
    }

    private static void channel(String name) {
        // The mutable PackageInfo is changed in place so the app reads the CHANNEL metadata on its
        // next lookup; if the package has no metadata bundle, one is created first.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (app.applicationInfo.metaData == null) {
            app.applicationInfo.metaData = new Bundle();
        }
        app.applicationInfo.metaData.putString("CHANNEL", name);
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void laterThenUpdateOnWifiDownloadsAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        TestApp.launch();
        Dialog offer = awaitUpdateDialog(null);
        assertTrue(offer instanceof UpdateDialog.NewVersionDialog);
        assertEquals("Faster scanning", text(offer, R.id.update_new_power_content));
        offer.findViewById(R.id.update_new_negative_bt).performClick();
        assertFalse(offer.isShowing());

        // the next start within the interval does not offer it again
        TestApp.launch();
        // If no other update dialog appears within about two seconds, awaitUpdateDialog returns
        // the old one, so assertSame shows that this start offered nothing new.
        assertSame(offer, awaitUpdateDialog(offer));

        // a newer version that always pops up: "update" on Wi-Fi hands its APK to the download manager
        latest.addProperty("innerVersion", 21);
        latest.addProperty("version", "2.1");
        latest.addProperty("popup", 2);
        // The same data and latest objects are edited and written again, so the next check sees
        // innerVersion 21 while downloadUrl still points at the 2.0 APK.
        TestApp.writeData(tmp.getRoot(), data.toString());
        MainActivity main = (MainActivity) TestApp.launch();
        Dialog again = awaitUpdateDialog(offer);
        assertNotSame(offer, again);
        again.findViewById(R.id.update_new_positive_bt).performClick();
        DownloadManager.Request request = null;
        long id = 0;
        // Request ids from 0 to 99 are probed until one exists; the increment runs once more after
        // the match, and id-- undoes it. For example, a request at id 3 leaves the loop with id 4,
        // which is corrected back to 3.
        for (; request == null && id < 100; id++) {
            request = shadowOf(DownloadUtils.manager).getRequest(id);
        }
        id--;
        assertEquals(Uri.parse(server.getBaseUrl() + "apk/highplayer-2.0.apk"), shadowOf(request).getUri());
        // The destination name is built from the app name and the offered version 2.1, even though
        // the URL is still that of the 2.0 APK.
        assertEquals(new File(main.getExternalFilesDir("update"), main.getString(R.string.app_name) + "_2.1.apk"),
                new File(shadowOf(request).getDestination().getPath()));

        // the system finishes the download: the app asks it to install the APK
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The status is set before the change is notified, so whatever handles the change sees a
        // successful download and starts the install intent.
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndAsksOnMobileNetwork() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        latest.addProperty("forceUpdate", true);
        TestApp.writeData(tmp.getRoot(), data.toString());
        TestApp.launch();
        Dialog forced = awaitUpdateDialog(null);
        assertTrue(forced instanceof UpdateDialog.ForceUpdateDialog);
        // The forced dialog carries no negative button view.
        assertNull(forced.findViewById(R.id.update_new_negative_bt));
        forced.findViewById(R.id.update_new_positive_bt).performClick();

        // On a mobile network the positive button opens a second dialog that quotes apkSize 9.8M,
        // and its confirm button must enqueue exactly one request.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask, R.id.download_tips).contains("9.8M"));
        ask.findViewById(R.id.download_positive).performClick();
        assertEquals(1, shadowOf(DownloadUtils.manager).getRequestCount());
    }

    @Test
    public void aDownloadThatIsGoneIsReportedFailed() {
        final List<String> calls = new ArrayList<>();
        // Id 4711 was never enqueued. A Proxy records the name of each DownloadListener method
        // that is called, and onFailed must be the only one.
        DownloadUtils.DownloadObserver observer = new DownloadUtils.DownloadObserver(4711);
        observer.setListener((DownloadListener) Proxy.newProxyInstance(DownloadListener.class.getClassLoader(),
                new Class<?>[]{DownloadListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        observer.onChange(false);
        assertEquals(Arrays.asList("onFailed"), calls);
    }

    @Test
    public void forcedUpdateFromTheStoreClosesTheApp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The store channel together with a store URL makes the positive button close the main
        // activity instead of starting a download.
        channel(AppInfo.MARKET_CHANNEL);
        latest.addProperty("forceUpdate", true);
        latest.addProperty("downloadUrl", "https://play.google.com/store/apps/details?id=app");
        TestApp.writeData(tmp.getRoot(), data.toString());
        MainActivity main = (MainActivity) TestApp.launch();
        awaitUpdateDialog(null).findViewById(R.id.update_new_positive_bt).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void wifiAskShownWhileRecreatedStillDownloads() throws Exception {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        DownloadDialogFragment.showWifiDialog(host.get(), "9.8M", server.getBaseUrl() + "apk/highplayer-2.0.apk", "2.0");
        // The ask dialog is shown before the host is recreated, and its confirm button must still
        // add exactly one download request afterwards.
        host.recreate();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(text(ask, R.id.download_tips).contains("9.8M"));
        int before = shadowOf(DownloadUtils.manager).getRequestCount();
        ask.findViewById(R.id.download_positive).performClick();
        assertEquals(before + 1, shadowOf(DownloadUtils.manager).getRequestCount());
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is built connected and available, with the given type and subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The newest update dialog once the check's answer is in: a new one, or after a while the old one. */
    private static Dialog awaitUpdateDialog(Dialog old) throws InterruptedException {
        // Polls at most 200 times at 10 ms, idling the main looper each round, and stops once the
        // newest update dialog differs from old; passing null as old waits for the first one.
        for (int i = 0; i < 200 && latestUpdateDialog() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return latestUpdateDialog();
    }

    private static Dialog latestUpdateDialog() {
        Dialog latest = null;
        // Later matches overwrite earlier ones, so the last update dialog in the shown list is
        // returned, or null if there is none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog.NewVersionDialog || dialog instanceof UpdateDialog.ForceUpdateDialog) {
                latest = dialog;
            }
        }
        return latest;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
