package com.zalvilor.highplayer.main;

import android.support.v7.widget.GridLayoutManager;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.main.fragment.ContentFragment;
import com.zalvilor.highplayer.main.fragment.ContentFragmentTest;
import com.zalvilor.highplayer.main.ui.content.LoadMoreFooterView;
import com.zalvilor.videoplayer.you.media.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;

/**
 * The video list of a column: a two-column grid that loads page after page to the end and starts
 * again at page 1 on refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    /** One column of 25 videos: pages of 10, 10 and 5. */
    @Before
    public void setUp() throws Exception {
        // Column 7, titled Sports, is the one the test opens, so its title must appear in the grid
        // screen's action bar.
        TestApp.Data data = new TestApp.Data(1).column(7, "Sports", 2);
        // All 25 ids go to column 7, which gives the pages of 10, 10 and 5 that the waits below
        // expect.
        for (int id = 1; id <= 25; id++) {
            data.video(id, "Video " + id, 7);
        }
        server = TestApp.startServer(tmp.getRoot(), data.json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void columnTitleOpensItsGridThatPagesToTheEndAndRefreshesFromPageOne() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        IRecyclerView columns = (IRecyclerView) TestApp.tab(main, ContentFragment.class).getView().findViewById(R.id.main_content_xlist);
        TestApp.waitForRows(columns, 1);
        // Position 0 of the outer list is the refresh header, so position 1 is the first column
        // card, and tapping its title opens the column's screen.
        TestApp.holderAt(columns, 1).itemView.findViewById(R.id.content_type_two_title_tv).performClick();

        VideoListActivity videoList = TestApp.follow(main);
        assertEquals("Sports", videoList.getMDActionBar().getTitle());
        final IRecyclerView grid = (IRecyclerView) videoList.findViewById(R.id.iRecyclerView);
        TestApp.waitForRows(grid, 10);
        // A span count of 2 is what makes the list a two-column grid.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Each scroll to the end fetches the next page, so the row count goes from 10 to 20 to 25.
        TestApp.scrollToEnd(grid);
        TestApp.waitForRows(grid, 20);
        TestApp.scrollToEnd(grid);
        TestApp.waitForRows(grid, 25);
        // The scroll past the short last page must leave the footer in THE_END state instead of
        // loading again.
        TestApp.scrollToEnd(grid);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LoadMoreFooterView) grid.getLoadMoreFooterView()).getStatus() == LoadMoreFooterView.Status.THE_END;
            }
        });
        // The adapter counts 2 rows beyond the 25 videos, one of them the refresh header at
        // position 0.
        assertEquals(25 + 2, grid.getAdapter().getItemCount());

        // A refresh starts paging again from page 1, so the count drops back to 10 before the next
        // scroll brings it to 20.
        grid.setRefreshing(true);
        TestApp.waitForRows(grid, 10);
        TestApp.scrollToEnd(grid);
        TestApp.waitForRows(grid, 20);
        // Position 11 is the eleventh video after the header row, the first of page 2, so "Video
        // 11" shows that page 2 was reloaded in order.
        assertEquals("Video 11", ((TextView) TestApp.holderAt(grid, 11).itemView.findViewById(R.id.title)).getText().toString());

        // a refresh that finds no videos ends too and leaves the list as it was
        TestApp.writeData(tmp.getRoot(), new TestApp.Data(1).column(7, "Sports", 2).json());
        // The rewritten data keeps column 7 but gives it no videos.
        ContentFragmentTest.refreshToItsEnd(grid);
        // The 20 rows loaded before the empty refresh plus the 2 extra adapter rows.
        assertEquals(20 + 2, grid.getAdapter().getItemCount());
    }
}
