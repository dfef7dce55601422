/*
 * Round-trips the app's local tables through their model and DAO calls: play history saved by
 * path, bookmarks, and site history. Saves and loads report through callbacks on the main looper.
 * Each helper therefore parks the result in an AtomicReference, and await idles the looper until
 * the result is set or 10 s pass. The three tests check order, replacement of a row, refusal of a
 * duplicate and exact lookup.
 */
package com.zalvilor.highplayer.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvilor.highplayer.site.callback.SiteCallbacks;
import com.zalvilor.highplayer.site.model.SiteHistoryModel;
import com.zalvilor.highplayer.site.model.SiteModel;
import com.zalvilor.highplayer.youtube.bean.VideoHistoryModel;
import com.zalvilor.highplayer.youtube.callback.VideoHistoryCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StorageRoundTripTest {

    /** Runs the main looper until the background work has posted its result. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Returns null on timeout; isBookmarked unboxes that into a NullPointerException, while
        // the other callers fail on their first assertion.
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // Idling runs the callbacks already posted; the sleep gives the background thread time
            // before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /**
     * Saves one play-history row with a fixed duration, watch time, size and play type, and
     * returns the model that the save callback reports.
     */
    private static VideoHistoryModel history(String path, String name, long updateTime) throws InterruptedException {
        VideoHistoryModel model = new VideoHistoryModel();
        model.setVideoPath(path);
        model.setName(name);
        model.setDuration("60000");
        model.setWatchTime("1500");
        model.setSize(2048);
        model.setUpdateTime(updateTime);
        model.playType = 1;
        model.thumbnail = "http://example.org/" + name + ".jpg";
        final AtomicReference<VideoHistoryModel> saved = new AtomicReference<>();
        model.save(new VideoHistoryCallbacks.UpdateListener() {
            @Override
            public void OnUpdateList(VideoHistoryModel m) {
                saved.set(m);
            }
        });
        return await(saved);
    }

    private static List<VideoHistoryModel> loadHistory() throws InterruptedException {
        final AtomicReference<List<VideoHistoryModel>> loaded = new AtomicReference<>();
        VideoHistoryModel.loadAll(new VideoHistoryCallbacks.ArrayListListener() {
            @Override
            public void OnArrayList(LinkedList<VideoHistoryModel> list) {
                loaded.set(list);
            }
        });
        return await(loaded);
    }

    @Test
    public void playHistoryComesBackNewestFirstAndASecondPlayOfAPathReplacesItsRow() throws Exception {
        history("/sdcard/Movies/a.mp4", "a", 1000);
        history("/sdcard/Movies/b.mp4", "b", 2000);
        // Same path as the first save but a later time, so its row is replaced, leaving a at 3000
        // and b at 2000.
        history("/sdcard/Movies/a.mp4", "a again", 3000);

        List<VideoHistoryModel> list = loadHistory();
        assertEquals(2, list.size());
        // Newest first: "a again" (3000) leads b (2000), and every field set in history comes back
        // unchanged.
        VideoHistoryModel first = list.get(0);
        assertEquals("/sdcard/Movies/a.mp4", first.getVideoPath());
        assertEquals("a again", first.getName());
        assertEquals("60000", first.getDuration());
        assertEquals("1500", first.getWatchTime());
        assertEquals(2048, first.getSize());
        assertEquals(1, first.playType);
        assertEquals("http://example.org/a again.jpg", first.thumbnail);
        assertEquals("b", list.get(1).getName());
    }

    @Test
    public void bookmarksComeBackAndAreFoundByTheirUri() throws Exception {
        SiteModel site = new SiteModel();
        site.setName("Example");
        // The single quote checks that stored and queried text keeps quote characters intact.
        site.setUrl("http://example.org/it's");
        site.setTimestamp(5000);
        assertTrue(SiteBookmarkDao.insert(site) > 0);
        // A second insert of the same bookmark is refused with -1 instead of adding a row.
        assertEquals(-1, SiteBookmarkDao.insert(site));

        final AtomicReference<LinkedList<SiteModel>> loaded = new AtomicReference<>();
        SiteModel.loadAll(new SiteCallbacks.BookmarkLoadCallback() {
            @Override
            public void onBookmarksLoaded(LinkedList<SiteModel> bookmarks) {
                loaded.set(bookmarks);
            }
        });
        LinkedList<SiteModel> list = await(loaded);
        assertEquals(1, list.size());
        assertEquals("Example", list.get(0).getName());
        assertEquals("http://example.org/it's", list.get(0).getUrl());
        // The lookup matches the exact stored URL, quote included, and finds nothing for another
        // URL on the same host.
        assertTrue(isBookmarked("http://example.org/it's"));
        assertFalse(isBookmarked("http://example.org/other"));
    }

    private static boolean isBookmarked(String url) throws InterruptedException {
        final AtomicReference<Boolean> result = new AtomicReference<>();
        SiteModel.isBookmarked(url, new SiteCallbacks.BookmarkCheckCallback() {
            @Override
            public void onResult(boolean hasBookmarked) {
                result.set(hasBookmarked);
            }
        });
        return await(result);
    }

    @Test
    public void siteHistoryGivesEachNameAndUriBackInItsPlace() throws Exception {
        SiteHistoryModel visit = new SiteHistoryModel();
        visit.setName("Example page");
        visit.setUri("http://example.org/page");
        visit.setTimestamp(7000);
        // A positive return marks a stored row.
        assertTrue(SiteHistoryDao.insert(visit) > 0);

        final AtomicReference<LinkedList<SiteHistoryModel>> loaded = new AtomicReference<>();
        SiteHistoryModel.loadAll(new SiteCallbacks.HistoryLoadCallback() {
            @Override
            public void onHistoryLoaded(LinkedList<SiteHistoryModel> histories) {
                loaded.set(histories);
            }
        });
        LinkedList<SiteHistoryModel> list = await(loaded);
        assertEquals(1, list.size());
        // Name and URI each come back in their own field, not swapped.
        assertEquals("Example page", list.get(0).getName());
        assertEquals("http://example.org/page", list.get(0).getUri());
    }
}
