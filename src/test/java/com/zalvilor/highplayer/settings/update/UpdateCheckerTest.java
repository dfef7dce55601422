/*
 * Starts a StandInServer on the given JSON data, runs UpdateChecker from a plain activity and
 * reads what it stored in the update preferences. One test waits until a newer version is stored
 * under newVersion and showVersion and offered in a dialog. The other sets the served innerVersion
 * equal to the app's and checks that nothing is stored or shown.
 */
package com.zalvilor.highplayer.settings.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvilor.highplayer.base.utils.AppInfo;
import com.zalvilor.highplayer.settings.update.bean.UpdateBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

/** Issue 3 job 6: UpdateChecker asks the stand-in and stores a newer version to offer; an equal one is not offered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private StandInServer server;

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void newerVersionIsStoredAndOffered() throws Exception {
        SharedPreferences update = startServerAndCheck(StandInServer.DEFAULT_DATA);
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each round, so the
        // answer has about five seconds to arrive; the loop stops as soon as newVersion is
        // non-empty.
        for (int i = 0; i < 500 && update.getString("newVersion", "").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UpdateBean stored = new Gson().fromJson(update.getString("newVersion", ""), UpdateBean.class);
        assertTrue(stored.innerVersion > AppInfo.getVersionCode());
        // The stored download URL is absolute and starts with the server's base URL.
        assertEquals(server.getBaseUrl() + "apk/highplayer-2.0.apk", stored.downloadUrl);
        assertEquals(stored, new Gson().fromJson(update.getString("showVersion", ""), UpdateBean.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void equalVersionIsNotOffered() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(StandInServer.DEFAULT_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Only innerVersion is changed, in a copy of the default data that is written to a
        // temporary file the server then starts on.
        data.getAsJsonObject("latestVersion").addProperty("innerVersion", AppInfo.getVersionCode());
        File equal = File.createTempFile("standin-equal", ".json");
        equal.deleteOnExit();
        Files.write(equal.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));

        SharedPreferences update = startServerAndCheck(equal);
        // a few answers' worth of time for the stand-in on this machine
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", update.getString("newVersion", ""));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private SharedPreferences startServerAndCheck(File data) throws Exception {
        server = TestApp.startServer(new StandInServer(data));
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new UpdateChecker().setContext(main);
        return RuntimeEnvironment.getApplication().getSharedPreferences("update", Context.MODE_PRIVATE);
    }
}
