package com.zalvilor.highplayer.main.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.zalvilor.highplayer.TestApp;
import com.zalvilor.highplayer.main.MainActivity;
import com.zalvilor.highplayer.main.ui.content.LoadMoreFooterView;
import com.zalvilor.highplayer.main.ui.content.TypeFourViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeOneViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeThreeViewHolder;
import com.zalvilor.highplayer.main.ui.content.TypeTwoViewHolder;
import com.zalvilor.highplayer.main.ui.content.XHeaderView;
import com.zalvilor.highplayer.main.ui.content.XListView;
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

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content tab (the start tab here): the server's columns in their four styles, refresh,
 * paging, the offline views and the pages its cards open.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    /**
     * Robolectric's own ConnectivityManager: its shadow lets a test clear the active network and
     * restore it later.
     */
    private final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Twelve columns (a page of ten and one of two), styles 1 to 4 in turn, two videos each; more
     * than a column shows in the first: five tags, thirteen videos in the second and third, seven
     * in the fourth.
     */
    private static TestApp.Data data(String fourthTitle) {
        TestApp.Data data = new TestApp.Data(1);
        for (int id = 1; id <= 12; id++) {
            // The style cycles through (id - 1) % 4 + 1, so ids 1, 5 and 9 get style 1, ids 2, 6
            // and 10 get style 2, and so on. Only column 1 gets tags (101 to 105), and fourthTitle
            // lets a test rename column 4.
            data.column(id, id == 4 ? fourthTitle : "Column " + id, (id - 1) % 4 + 1, id == 1 ? new int[]{101, 102, 103, 104, 105} : new int[0]);
            // Columns 2 and 3 get 13 videos, column 4 gets 7 and the rest get 2. Video ids are id
            // * 100 + n, so column 2 holds 200 to 212.
            for (int n = 0; n < (id == 2 || id == 3 ? 13 : id == 4 ? 7 : 2); n++) {
                data.video(id * 100 + n, "Video " + (id * 100 + n), id);
            }
        }
        return data;
    }

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer(tmp.getRoot(), data("Column 4").json());
    }

    @After
    public void tearDown() {
        TestApp.stopServer(server);
    }

    @Test
    public void showsColumnsInFourStylesRefreshesAndPagesToTheEnd() throws Exception {
        final IRecyclerView list = columnList((MainActivity) TestApp.launch());
        // The first page holds ten of the twelve columns.
        TestApp.waitForRows(list, 10);
        // Positions 1 to 4 hold columns 1 to 4, one for each style, because position 0 is the
        // refresh header.
        assertTrue(TestApp.holderAt(list, 1) instanceof TypeOneViewHolder);
        assertTrue(TestApp.holderAt(list, 2) instanceof TypeTwoViewHolder);
        assertTrue(TestApp.holderAt(list, 3) instanceof TypeThreeViewHolder);
        assertTrue(TestApp.holderAt(list, 4) instanceof TypeFourViewHolder);
        // Long columns show 4 tags, 12 videos, 12 videos, 6 videos and the "more" card.
        assertEquals(4, innerRows(list, 1, R.id.content_type_one_list));
        assertEquals(12, innerRows(list, 2, R.id.content_type_two_list));
        assertEquals(12, innerRows(list, 3, R.id.content_type_three_list));
        assertEquals(6 + 1, innerRows(list, 4, R.id.recycleview));

        // Only column 4's title changes, so waiting for "Renamed" at position 4 shows that the
        // refresh replaced the shown data.
        TestApp.writeData(tmp.getRoot(), data("Renamed").json());
        list.setRefreshing(true);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Renamed".equals(((TextView) TestApp.holderAt(list, 4).itemView.findViewById(R.id.name)).getText().toString());
            }
        });

        // The first scroll loads the second page (columns 11 and 12). The next scroll finds
        // nothing more and must put the footer in THE_END.
        TestApp.scrollToEnd(list);
        TestApp.waitForRows(list, 12);
        TestApp.scrollToEnd(list);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((LoadMoreFooterView) list.getLoadMoreFooterView()).getStatus() == LoadMoreFooterView.Status.THE_END;
            }
        });
        // One more scroll brings the footer on screen, so its "No more" text is among the visible
        // texts.
        TestApp.scrollToEnd(list);
        assertTrue(TestApp.visibleTexts(list).contains("No more"));
        // The 12 columns plus the 2 rows the list adds around them.
        assertEquals(12 + 2, list.getAdapter().getItemCount());
    }

    @Test
    public void aTagWithAPageOrAVideoOpensTheSiteBrowserOnIt() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        IRecyclerView list = columnList(main);
        TestApp.waitForRows(list, 10);

        RecyclerView tags = (RecyclerView) TestApp.holderAt(list, 1).itemView.findViewById(R.id.content_type_one_list);
        // Tag 101 is first in column 1's tag list, so tapping it must open the page at the
        // server's tag/101.
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(server.getBaseUrl() + "tag/101", TestApp.openedPage(main));

        RecyclerView videos = (RecyclerView) TestApp.holderAt(list, 2).itemView.findViewById(R.id.content_type_two_list);
        // Column 2's videos start at id 200, so position 1 is video 201. The click goes to the
        // video_item child, not to the row itself.
        videos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_item).performClick();
        assertEquals(server.getBaseUrl() + "watch/201", TestApp.openedPage(main));
    }

    @Test
    public void offlineWithoutDataShowsNoNetworkAndItsRetryLoadsOnceOnline() throws Exception {
        // The online network info is kept so it can be restored before the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the launch offline. With no earlier run, the tab shows the
        // no-network view and its retry image.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = (MainActivity) TestApp.launch();
        View retry = TestApp.tab(main, ContentFragment.class).getView().findViewById(R.id.load_no_network_img);
        assertTrue(retry.isShown());
        assertTrue(TestApp.visibleTexts(TestApp.tab(main, ContentFragment.class).getView()).contains(main.getString(R.string.main_no_network)));

        // Once the network is back, tapping retry must load the first page and hide the retry
        // view.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        retry.performClick();
        TestApp.waitForRows(columnList(main), 10);
        assertFalse(retry.isShown());
    }

    @Test
    public void offlineAfterAnEarlierRunShowsTheCachedFirstPage() throws Exception {
        // This launch runs online and fills the first page. The second launch, made offline, must
        // still show those ten columns.
        TestApp.waitForRows(columnList((MainActivity) TestApp.launch()), 10);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        IRecyclerView list = columnList((MainActivity) TestApp.launch());
        TestApp.waitForRows(list, 10);
        assertTrue(list.isShown());
        assertTrue(TestApp.visibleTexts(list).contains("Column 2"));
    }

    /**
     * The pull-to-refresh list: a refresh ends with stopRefresh and the next pull refreshes again,
     * a tap after the header closed leaves it closed, and a list that fits on screen loads more
     * when pulled up.
     */
    @Test
    public void xListViewRefreshesAgainAfterStopAndLoadsMoreWhenItFitsOnScreen() {
        // A bare Activity hosts an XListView with only two rows, so the list fits on screen, which
        // the final pull-up depends on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(list);
        // calls[0] counts refreshes and calls[1] counts loads. An array lets the lambdas change
        // the counts.
        final int[] calls = new int[2];
        list.setOnRefreshListener(() -> calls[0]++);
        list.setOnLoadListener(() -> calls[1]++);
        TestApp.idle();
        // Child 0 of the list is taken as the pull-to-refresh header.
        XHeaderView header = (XHeaderView) list.getChildAt(0);

        // A 300-pixel pull down must start exactly one refresh.
        drag(list, 300);
        assertEquals(1, calls[0]);
        // stopRefresh followed by settle must close the header to height 0. Otherwise the second
        // pull would not count as a new refresh.
        list.stopRefresh();
        settle(list);
        assertEquals(0, header.getVisibleHeight());
        drag(list, 300);
        assertEquals(2, calls[0]);
        list.stopRefresh();
        settle(list);

        // A short 40-pixel pull is settled, then a tap with no movement follows. Neither may leave
        // the header open.
        drag(list, 40);
        settle(list);
        drag(list, 0);
        list.computeScroll();
        TestApp.idle();
        assertEquals(0, header.getVisibleHeight());

        // A 200-pixel pull up on a list that fits on screen must call the load listener once.
        drag(list, -200);
        assertEquals(1, calls[1]);
    }

    /** A finger put down on the list, moved by dy in steps with a frame after each, and lifted. */
    private static void drag(XListView list, int dy) {
        // The finger goes down at y = 100 and moves in ten steps of dy * step / 10. For dy = 300
        // that gives 130, 160 … 400, and for dy = -200 it gives 80, 60 … -100. It is lifted at 100
        // + dy.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int step = 1; step <= 10; step++) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100 + dy * step / 10, 0));
            TestApp.idle();
        }
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        TestApp.idle();
    }

    /** Lets the header or footer animation run to its end. */
    private static void settle(XListView list) {
        // Advancing the main looper by 500 ms lets the scroll animation's time pass, and
        // computeScroll then applies the resulting position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.computeScroll();
        TestApp.idle();
    }

    @Test
    public void aRefreshThatFailsOrFindsNoColumnsEndsItsSpinner() throws Exception {
        IRecyclerView list = columnList((MainActivity) TestApp.launch());
        TestApp.waitForRows(list, 10);
        // An empty data file makes the refresh fail, and the next data has no columns at all. Both
        // refreshes must close their header, and the ten columns stay listed.
        TestApp.writeData(tmp.getRoot(), "");
        refreshToItsEnd(list);
        TestApp.writeData(tmp.getRoot(), new TestApp.Data(1).json());
        refreshToItsEnd(list);
        assertEquals(10 + 2, list.getAdapter().getItemCount());
    }

    /** Starts a refresh and waits for its header to open and close again. */
    public static void refreshToItsEnd(IRecyclerView list) throws Exception {
        // Position 0 is the refresh header, whose height rises above 0 while refreshing and
        // returns to 0 when done. It is looked up before the refresh starts.
        final View header = TestApp.holderAt(list, 0).itemView;
        list.setRefreshing(true);
        // Waiting for the header to open first keeps the closing wait from passing at once on a
        // header that has not opened yet.
        TestApp.waitFor(() -> header.getLayoutParams().height > 0);
        TestApp.waitFor(() -> header.getLayoutParams().height == 0);
    }

    private static int innerRows(IRecyclerView list, int position, int listId) {
        // Returns the item count of the nested RecyclerView inside the card at that position of
        // the outer list.
        return ((RecyclerView) TestApp.holderAt(list, position).itemView.findViewById(listId)).getAdapter().getItemCount();
    }

    static IRecyclerView columnList(MainActivity main) {
        // The content tab's outer column list, found in the view of the main screen's
        // ContentFragment.
        return (IRecyclerView) TestApp.tab(main, ContentFragment.class).getView().findViewById(R.id.main_content_xlist);
    }
}
