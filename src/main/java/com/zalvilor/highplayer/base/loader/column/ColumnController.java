/*
 * A process-wide singleton that drives the content-column list from two ContentColumnLoader
 * sources: a cache loader for the first screen and a network loader for refresh and paging.
 * Callers inject both loaders and a listener through setters before triggering loads. Each load is
 * queued on TaskRunner, so listener callbacks arrive on a worker thread, not the caller's. The
 * fields are read when the task runs, so a setter called after queuing still affects that task.
 */
package com.zalvilor.highplayer.base.loader.column;

import com.zalvilor.highplayer.base.loader.column.cache.CacheColumnLoader;
import com.zalvilor.highplayer.base.loader.column.net.NetColumnLoader;

public class ColumnController {

    private ContentColumnLoader cacheLoader;

    private ContentColumnLoader netLoader;

    private ContentColumnLoader.Listener listener;

    public static ColumnController getInstance() {
        return Holder.instance;
    }

    public void setCacheLoader(CacheColumnLoader cacheLoader) {
        this.cacheLoader = cacheLoader;
    }

    public void setNetLoader(NetColumnLoader netLoader) {
        this.netLoader = netLoader;
    }

    /**
     * The holder class creates the instance lazily on the first getInstance call, with thread
     * safety guaranteed by class initialisation.
     */
    private static class Holder {
        public static final ColumnController instance = new ColumnController();
    }

    private ColumnController() {

    }

    public void setListener(ContentColumnLoader.Listener listener) {
        this.listener = listener;
    }

    /**
     * 从本地缓存加载首页数据
     */
    public void loadFromCache() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // Nothing happens if no cache loader has been set; the listener is not told.
                if ( cacheLoader != null ) {
                    cacheLoader.load(listener);
                }
            }
        });

    }

    public boolean isLoading() {
        return false;
    }

    /**
     * 从第一页开始从网络加载
     */
    public void refreshFromNet() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                if ( netLoader != null ) {
                    // Resetting to page 1 makes the network loader report onFirstPage and rewrite
                    // the cache.
                    netLoader.setPage(1);
                    netLoader.load(listener);
                }
            }
        });
    }

    /**
     * 从网络加载下一页
     */
    public void loadNextPage() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The loader's own page counter is used. It only advances after a successful
                // non-empty load, so after a failure the same page is requested again.
                if ( netLoader != null ) {
                    netLoader.load(listener);
                }
            }
        });
    }

}
