package com.zalvilor.highplayer;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvilor.highplayer.base.database.SiteHistoryDao;
import com.zalvilor.highplayer.localvideo.scan.ScanService;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.videoplayer.you.media.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user starts it, against the stand-in server.
 */
public final class TestApp {

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    private TestApp() {
    }

    /** Starts the stand-in server on a free port with the given data and points the app at it. */
    public static StandInServer startServer(File dir, String json) throws IOException {
        return startServer(new StandInServer(writeData(dir, json)));
    }

    /** Starts the given stand-in server on a free port and points the app at it. */
    public static StandInServer startServer(StandInServer server) throws IOException {
        server.start(0);
        System.setProperty("highplayer.server", server.getBaseUrl());
        return server;
    }

    /** The server reads its data file on every request. */
    public static File writeData(File dir, String json) throws IOException {
        File data = new File(dir, "data.json");
        Files.write(data.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return data;
    }

    public static void stopServer(StandInServer server) {
        System.clearProperty("highplayer.server");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Starts the manifest's launcher activity, lets the splash's time pass and returns the screen
     * it leads to.
     */
    public static Activity launch() throws Exception {
        Activity splash = start();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return follow(splash);
    }

    /** Starts the manifest's launcher activity and returns it once the start-up config is stored. */
    @SuppressWarnings("unchecked")
    public static Activity start() throws Exception {
        final android.app.Application app = RuntimeEnvironment.getApplication();
        // The user has let the app read the storage; the host binds the scan service as a device would.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ScanService service = Robolectric.buildService(ScanService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScanService.class), service.onBind(new Intent(app, ScanService.class)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
        // The splash asks the server for the start-up config meanwhile; its answer picks the start tab.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSharedPreferences("localvideo", 0).contains("initTab");
            }
        });
        return splash;
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return (T) controller.get();
    }

    /** Runs the main looper through the next frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The page that the site browser, started last from the given screen, loads. */
    public static String openedPage(Activity from) throws Exception {
        return shadowOf(webView(follow(from))).getLastLoadedUrl();
    }

    public static WebView webView(Activity site) {
        return (WebView) ((ViewGroup) site.findViewById(R.id.site_page_layout)).getChildAt(0);
    }

    /** The site browser's page finishes loading; waits until its visit heads the site history. */
    public static void loadPage(Activity site) throws Exception {
        final WebView web = webView(site);
        // What the web engine reports when the page is loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<SiteHistoryModel> history = SiteHistoryDao.queryBySql("select * from tb_site_history order by site_history_time desc");
                return !history.isEmpty() && history.get(0).getUri().equals(web.getUrl());
            }
        });
    }

    /** The user leaves the screen on top and comes back to the given one. */
    public static void comeBackTo(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        idle();
    }

    /** Waits up to 10 s for worker threads and the server, running the main looper meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The main screen's tab of the given class. */
    public static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getMainFragment().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the given number of rows between the refresh header and the load-more footer. */
    public static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count + 2;
            }
        });
    }

    public static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Scrolls to the end of the list, from its top, so the end comes into view again. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        idle();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
    }

    /** The texts on screen under the given view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** Stand-in data of a test's own: start tab, columns and their videos and tags. */
    public static final class Data {
        private final JsonObject root = new JsonObject();

        public Data(int initTab) {
            root.addProperty("language", "en");
            root.addProperty("initTab", initTab);
            for (String list : new String[]{"splashs", "scanDirectorys", "columns", "videos"}) {
                root.add(list, new JsonArray());
            }
            root.add("renditions", new JsonObject());
            JsonObject latest = new JsonObject();
            latest.addProperty("innerVersion", 0);
            root.add("latestVersion", latest);
        }

        /** A splash picture, a file in the data's folder. */
        public Data splash(String picture) {
            JsonObject splash = new JsonObject();
            splash.addProperty("title", "Splash");
            splash.addProperty("picture", picture);
            root.getAsJsonArray("splashs").add(splash);
            return this;
        }

        public Data column(int id, String title, int style, int... tagIds) {
            JsonObject column = new JsonObject();
            column.addProperty("columnId", id);
            column.addProperty("title", title);
            column.addProperty("style", style);
            column.addProperty("more", true);
            JsonArray tags = new JsonArray();
            for (int tagId : tagIds) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tagId", tagId);
                tag.addProperty("title", "Tag " + tagId);
                tags.add(tag);
            }
            column.add("tags", tags);
            root.getAsJsonArray("columns").add(column);
            return this;
        }

        public Data video(int id, String title, int columnId, int... tagIds) {
            JsonObject video = new JsonObject();
            video.addProperty("videoId", id);
            video.addProperty("title", title);
            video.addProperty("duration", 60);
            video.addProperty("descr", "About " + title);
            JsonArray columns = new JsonArray();
            columns.add(columnId);
            video.add("columns", columns);
            JsonArray tags = new JsonArray();
            for (int tagId : tagIds) {
                tags.add(tagId);
            }
            video.add("tags", tags);
            root.getAsJsonArray("videos").add(video);
            return this;
        }

        public String json() {
            return root.toString();
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
