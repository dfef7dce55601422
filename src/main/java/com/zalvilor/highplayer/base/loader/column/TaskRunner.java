/*
 * Queues loader work on one process-wide thread pool so that network and preference reads stay off
 * the caller's thread.
 */
package com.zalvilor.highplayer.base.loader.column;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.aisen.download.utils.ThreadPool.ThreadPoolExecutor;

public class TaskRunner {

    /**
     * Pool settings are core size 1, maximum 5 and a 30-second keep-alive. Tasks wait in an
     * unbounded deque.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 30, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

}
