package com.zalvilor.highplayer.videodownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvilor.highplayer.TestApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the site and download tests share: the stand-in and its renditions, HTTP reads, the network, the screens. */
public class DownloadTests {

    /** Closes the screens a test opened and stops the stand-in. */
    public static void end(StandInServer server, List<ActivityController<?>> screens) {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        TestApp.stopServer(server);
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, List<ActivityController<?>> screens) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        ActivityController<Activity> screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        screens.add(screen);
        TestApp.idle();
        return (T) screen.get();
    }

    /** Stand-in data with the given renditions, page URL (or path on the stand-in) to list. */
    public static String data(String renditions) {
        JsonObject root = JsonParser.parseString(new TestApp.Data(0).json()).getAsJsonObject();
        root.add("renditions", JsonParser.parseString("{" + renditions + "}"));
        return root.toString();
    }

    /** The renditions the stand-in answers for a page, as the app asks for them. */
    public static JsonArray renditions(String base, String page) throws Exception {
        return JsonParser.parseString(new String(fetch(base + "api/videoSharpnessList?url=" + URLEncoder.encode(page, "UTF-8")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("data");
    }

    public static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }
}
