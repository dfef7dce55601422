package com.zalvilor.highplayer.main.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.base.database.SiteHistoryDao;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.site.adapter.SiteWebsiteAdapter;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sites tab (the start tab here): bookmarks, a search from the box, the visit history while
 * the box has focus, and clearing it.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteNewFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(tmp.getRoot(), new TestApp.Data(2).json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void listsBookmarksSearchesAndListsThenClearsTheHistory() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        SiteNewFragment sites = TestApp.tab(main, SiteNewFragment.class);
        final RecyclerView list = (RecyclerView) sites.getView().findViewById(R.id.site_recycler_view);
        // Two rows, the two bookmarks whose names are checked next.
        waitForRows(list, 2);
        assertEquals(Arrays.asList("Bookmarks", "YouTube", "dailymotion"), TestApp.visibleTexts(sites.getView().findViewById(R.id.site_below_content)));

        EditText box = (EditText) sites.getView().findViewById(R.id.upload_searchEdit);
        // The IME search action opens a site screen, whose WebView must load a Google search with
        // the query in lower case: "Cats" becomes "cats".
        box.setText("Cats");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity site = TestApp.follow(main);
        String search = shadowOf(TestApp.webView(site)).getLastLoadedUrl();
        assertEquals("https://www.google.com/search?q=cats", search);
        // The page is loaded and the site screen finished, so the visit ends. Back on the main
        // screen, the history list must then hold one entry.
        TestApp.loadPage(site);
        site.finish();

        TestApp.comeBackTo(main);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((SiteWebsiteAdapter) list.getAdapter()).historyList.size() == 1;
            }
        });
        // An empty box with focus swaps the bookmarks for "Recent visits" and the one visited
        // search URL.
        box.setText("");
        box.requestFocus();
        TestApp.idle();
        assertEquals(Arrays.asList("Recent visits", search), TestApp.visibleTexts(sites.getView().findViewById(R.id.site_below_content)));
        // Tapping the history entry must reopen that same URL.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name).performClick();
        assertEquals(search, TestApp.openedPage(main));

        sites.getView().findViewById(R.id.delete_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The no-history text must show right after the confirm, while the table rows are awaited
        // separately below.
        TestApp.idle();
        assertTrue(TestApp.visibleTexts(sites.getView()).contains(main.getString(R.string.site_text_no_history)));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Queries the history table itself, not the adapter, to check that the rows are
                // gone.
                return SiteHistoryDao.queryBySql("select * from tb_site_history").isEmpty();
            }
        });
    }

    @Test
    public void charactersStrippedFromTheSearchBoxLeaveTheCaretAfterWhatWasTyped() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        EditText box = (EditText) TestApp.tab(main, SiteNewFragment.class).getView().findViewById(R.id.upload_searchEdit);
        // The caret is at 2. Inserting "(x)" keeps only "x", so "cats" becomes "caxts" and the
        // caret lands at 3, just after the x, where the next insert of "y" gives "caxyts".
        box.setText("cats");
        box.setSelection(2);
        box.getText().insert(2, "(x)");
        assertEquals("caxts", box.getText().toString());
        assertEquals(3, box.getSelectionStart());
        box.getText().insert(box.getSelectionStart(), "y");
        assertEquals("caxyts", box.getText().toString());
    }

    static void waitForRows(final RecyclerView list, final int count) throws Exception {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes only on an exact count, so a list that overshoots keeps the wait going.
                return list.getAdapter().getItemCount() == count;
            }
        });
    }
}
