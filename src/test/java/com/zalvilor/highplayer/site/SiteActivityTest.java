/*
 * Launches the main screen against a server, reads the sites tab's RecyclerView, and opens
 * SiteActivity by a tap or a typed address, going back to the main screen after each page load.
 * The test expects the list to show bookmarks at first and the visit history once the search box
 * has focus, so the same names helper reads both. Bookmark changes are made through SiteActivity's
 * toolbar menu and checked on the tab after coming back. The last test only serializes a SiteModel
 * that holds an icon bitmap.
 */
package com.zalvilor.highplayer.site;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.fragment.SiteNewFragment;
import com.zalvilor.highplayer.site.adapter.SiteWebsiteAdapter;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.highplayer.youtube.YoutubeActivity;
import com.zalvilor.highplayer.youtube.YoutubeClkHandler;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The site browser: it loads the page, records each visit in the sites tab's history (a revisit
 * moves to the top), and its bookmark action removes the page from the sites tab's bookmarks or
 * adds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(tmp.getRoot(), new TestApp.Data(2).column(1, "Music", 2).video(5, "Song", 1).json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void recordsVisitsAndItsBookmarkActionRemovesAndAddsThePage() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        SiteNewFragment sites = TestApp.tab(main, SiteNewFragment.class);
        final RecyclerView list = (RecyclerView) sites.getView().findViewById(R.id.site_recycler_view);
        // Waits until the adapter holds two rows before tapping one, because
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        TestApp.waitFor(rows(list, 2));

        // The YouTube bookmark, a page of the server typed in the box, YouTube again.
        final SiteActivity youtube = visit(main, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name));
        assertEquals("https://m.youtube.com/", TestApp.webView(youtube).getUrl());
        EditText box = (EditText) sites.getView().findViewById(R.id.upload_searchEdit);
        String page = server.getBaseUrl() + "watch/5";
        // The address is typed without its scheme, yet the loaded URL is expected to be the full
        // page address.
        box.setText(page.substring("http://".length()));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(page, TestApp.webView(visit(main, null)).getUrl());
        // The first bookmark is visited again, so the history must list it ahead of the page
        // visited after it.
        visit(main, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name));

        box.requestFocus();
        TestApp.waitFor(rows(list, 2));
        assertEquals(Arrays.asList("https://m.youtube.com/", page), names(list));

        // The page is bookmarked: the action removes it, then adds it again, newest first.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MenuItem bookmark = youtube.getMDToolbar().getMenu().findItem(R.id.site_bookmark);
                return bookmark != null && "Remove bookmark".contentEquals(bookmark.getTitle());
            }
        });
        shadowOf(youtube).clickMenuItem(R.id.site_bookmark);
        TestApp.comeBackTo(main);
        TestApp.waitFor(rows(list, 1));
        // With the first bookmark removed, the other one is left alone; the second click adds the
        // removed one back in front of it.
        assertEquals(Arrays.asList("dailymotion"), names(list));
        shadowOf(youtube).clickMenuItem(R.id.site_bookmark);
        TestApp.comeBackTo(main);
        TestApp.waitFor(rows(list, 2));
        assertEquals(Arrays.asList("https://m.youtube.com/", "dailymotion"), names(list));

        // A YouTube video opened from a page goes to YoutubeActivity through the page's bridge.
        ((YoutubeClkHandler) shadowOf(TestApp.webView(youtube)).getJavascriptInterface("YoutubeClkHandler"))
                .onEvent("https://m.youtube.com/watch?v=1");
        assertEquals(YoutubeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBookmarkWithItsIconCanBeSerialized() throws Exception {
        SiteModel site = new SiteModel();
        site.setUrl(server.getBaseUrl() + "watch/5");
        site.setIcon(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // The test passes only if writeObject throws nothing for a model that holds a Bitmap icon.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(site);
    }

    /** Opens the site browser (by a tap on the given view, if any), lets its page load and comes back. */
    private static SiteActivity visit(MainActivity main, View tap) throws Exception {
        if (tap != null) {
            tap.performClick();
        }
        // The activity started by the tap or by the search is built here, which is why visit is
        // called with null after a search.
        SiteActivity site = TestApp.follow(main);
        TestApp.loadPage(site);
        TestApp.comeBackTo(main);
        return site;
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the adapter's item count, not the laid-out rows, so it can pass before
                // rows are bound; names idles first for that reason.
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    private static List<String> names(RecyclerView list) {
        TestApp.idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position must have a bound holder here, or findViewHolderForAdapterPosition
            // returns null and the read fails.
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }
}
