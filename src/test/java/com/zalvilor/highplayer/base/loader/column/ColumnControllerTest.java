/*
 * Checks ColumnController's loading of home columns against a StandInServer. controller() starts
 * the server on a data file and gives the singleton fresh net and cache loaders. It also sets a
 * listener that turns each callback into a string on a queue. next() takes the next string,
 * waiting up to 10 s.
 */
package com.zalvilor.highplayer.base.loader.column;

import static org.junit.Assert.assertEquals;

import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.loader.column.cache.CacheColumnLoader;
import com.zalvilor.highplayer.base.loader.column.net.NetColumnLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.zalvilor.highplayer.TestApp;

import stubs.server.StandInServer;

/** Home columns: network pages, the end, the page-1 cache, and a server error code. */
@RunWith(RobolectricTestRunner.class)
public class ColumnControllerTest {

    private StandInServer server;
    /**
     * A blocking queue hands the callback strings, in order, from whatever thread calls the
     * listener to the test thread.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private ColumnController controller(File data) throws Exception {
        server = TestApp.startServer(new StandInServer(data));
        // A singleton, so every test must set the loaders and listener again before use.
        ColumnController controller = ColumnController.getInstance();
        controller.setNetLoader(new NetColumnLoader());
        controller.setCacheLoader(new CacheColumnLoader());
        controller.setListener(new ContentColumnLoader.Listener() {
            public void onFirstPage(List<ContentColumn> data) {
                events.add("first " + titles(data));
            }

            public void onNextPage(List<ContentColumn> data) {
                events.add("next " + titles(data));
            }

            public void onError(int eCode) {
                events.add("error " + eCode);
            }

            public void onEmpty() {
                events.add("empty");
            }
        });
        return controller;
    }

    private static String titles(List<ContentColumn> data) {
        StringBuilder s = new StringBuilder();
        for (ContentColumn c : data) {
            // Title then video count: Trending with two videos gives Trending2, and trim drops the
            // final space.
            s.append(c.title).append(c.recommendVideos.size()).append(' ');
        }
        return s.toString().trim();
    }

    private String next() throws InterruptedException {
        // Returns null after 10 s with no event, and the assertion then fails.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @After
    public void stopServer() {
        TestApp.stopServer(server);
    }

    @Test
    public void pagesThenEndAndOnlyPageOneIsCached() throws Exception {
        ColumnController controller = controller(StandInServer.DEFAULT_DATA);
        String first = "first Trending2 Sports1 Travel1 Cooking1 Animals1 Science1 Cars1 Games1 Comedy1 News1";

        controller.refreshFromNet();
        assertEquals(first, next());
        controller.loadNextPage();
        assertEquals("next Dance1 Gardens1", next());
        // A third page has no columns and is reported as empty.
        controller.loadNextPage();
        assertEquals("empty", next());

        // Only page 1 was cached, so the cache gives the same ten columns as the first refresh.
        controller.loadFromCache();
        assertEquals(first, next());
    }

    @Test
    public void serverErrorCodeReportsAnError() throws Exception {
        File broken = File.createTempFile("standin", ".json");
        // Data that is not JSON makes the network load report error code 1.
        Files.write(broken.toPath(), "{ not json".getBytes("UTF-8"));

        controller(broken).refreshFromNet();

        assertEquals("error 1", next());
        broken.delete();
    }
}
