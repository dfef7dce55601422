package com.zalvilor.highplayer.settings.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.zalvilor.highplayer.base.utils.download.DownloadUtils;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StandInServer;

/** Issue 8 job 5: the update check at start, its dialog, and the APK download through the system. */
@RunWith(RobolectricTestRunner.class)
public class UpdateOnStartTest {
    private StandInServer server;
    private File data;
    private JsonObject latest;

    @Before
    public void setUp() throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(StandInServer.DEFAULT_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        latest = all.getAsJsonObject("latestVersion");
        data = File.createTempFile("standin-update", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
        server = new StandInServer(data);
        server.start(0);
        System.setProperty("highplayer.server", server.getBaseUrl());
        // a build for a channel outside the store, which downloads its own APK
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (app.applicationInfo.metaData == null) {
            app.applicationInfo.metaData = new Bundle();
        }
        app.applicationInfo.metaData.putString("CHANNEL", "direct");
    }

    @After
    public void tearDown() {
        System.clearProperty("highplayer.server");
        server.stop();
    }

    @Test
    public void laterThenUpdateOnWifiDownloadsAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog offer = awaitDialog(null);
        assertEquals("Faster scanning", text(offer, R.id.update_new_power_content));
        offer.findViewById(R.id.update_new_negative_bt).performClick();
        assertFalse(offer.isShowing());

        // the next start within the interval does not offer it again
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(offer, awaitDialog(offer));

        // a newer version that always pops up: "update" on Wi-Fi hands its APK to the download manager
        latest.addProperty("innerVersion", 21);
        latest.addProperty("version", "2.1");
        latest.addProperty("popup", 2);
        writeData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog again = awaitDialog(offer);
        assertNotSame(offer, again);
        again.findViewById(R.id.update_new_positive_bt).performClick();
        DownloadManager.Request request = null;
        long id = 0;
        for (; request == null && id < 100; id++) {
            request = shadowOf(DownloadUtils.manager).getRequest(id);
        }
        id--;
        assertEquals(Uri.parse(server.getBaseUrl() + "apk/highplayer-2.0.apk"), shadowOf(request).getUri());
        assertEquals(new File(main.getExternalFilesDir("update"), main.getString(R.string.app_name) + "_2.1.apk"),
                new File(shadowOf(request).getDestination().getPath()));

        // the system finishes the download: the app asks it to install the APK
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndAsksOnMobileNetwork() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        latest.addProperty("forceUpdate", true);
        writeData();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog forced = awaitDialog(null);
        assertNull(forced.findViewById(R.id.update_new_negative_bt));
        forced.findViewById(R.id.update_new_positive_bt).performClick();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotSame(forced, ask);
        assertTrue(text(ask, R.id.download_tips).contains("9.8M"));
        ask.findViewById(R.id.download_positive).performClick();
        assertEquals(1, shadowOf(DownloadUtils.manager).getRequestCount());
    }

    private void writeData() throws Exception {
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        all.add("latestVersion", latest);
        Files.write(data.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The newest dialog once the check's answer is in: a new one, or after a while the old one. */
    private static Dialog awaitDialog(Dialog old) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
