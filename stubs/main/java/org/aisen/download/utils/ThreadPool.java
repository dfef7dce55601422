// Stand-in for the download library's thread pool (org.aisen.download.utils.ThreadPool): its executor
// is the JDK's ThreadPoolExecutor.
package org.aisen.download.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPool {

    public static class ThreadPoolExecutor extends java.util.concurrent.ThreadPoolExecutor {
        public ThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }
    }
}
