/*
 * Runs background work on two lazily created thread pools, one for local tasks and one for network
 * tasks, reached only through the static submitLocal and submitNetwork calls. Each call first
 * makes sure the single shared instance exists, then hands the Runnable to the matching pool and
 * returns its Future. Both pools use an unbounded queue, so once the core threads are busy further
 * tasks wait in the queue rather than adding threads up to the maximum of five.
 */
package com.zalvilor.highplayer.base.utils;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutors {

    private static final String TAG = AppExecutors.class.getSimpleName();

    private static final Object lock = new Object();

    private ThreadPoolExecutor localExecutor;
    private ThreadPoolExecutor networkExecutor;

    /**
     * volatile so that the double-checked null test in ensureInstance sees a fully constructed
     * instance when another thread created it.
     */
    private static volatile AppExecutors instance = null;

    public static Future submitLocal(Runnable runnable) {
        ensureInstance();
        return instance.submitToLocalPool(runnable);
    }

    public static Future submitNetwork(Runnable runnable) {
        ensureInstance();
        return instance.submitToNetworkPool(runnable);
    }

    private static void ensureInstance() {
        if (instance == null) {
            synchronized (lock) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new AppExecutors();
                }
            }
        }
    }

    private AppExecutors() {
        initExecutors();
    }

    private void initExecutors() {
        localExecutor = new ThreadPoolExecutor(3, 5, 30, TimeUnit.SECONDS, new LinkedBlockingQueue(),
            new NamedThreadFactory("thread-local"));
        networkExecutor = new ThreadPoolExecutor(2, 5, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue(),
            new NamedThreadFactory("thread-network"));
    };

    private Future submitToLocalPool(Runnable runnable) {
        return localExecutor.submit(runnable);
    }

    private Future submitToNetworkPool(Runnable runnable) {
        return networkExecutor.submit(runnable);
    }

    class NamedThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so the first local pool thread is named "thread-local1", the next
         * "thread-local2", and so on for each factory separately.
         */
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private String threadNamePrefix;

        public NamedThreadFactory(String threadNamePrefix) {
            this.threadNamePrefix = threadNamePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName(threadNamePrefix + threadCounter.getAndIncrement());
            return thread;
        }
    }

}
