/*
 * Base for sources of content-column lists. Each one keeps its current page number and reports
 * results through the Listener.
 */
package com.zalvilor.highplayer.base.loader.column;

import com.zalvilor.highplayer.base.biz.bean.ContentColumn;

import java.util.List;

public abstract class ContentColumnLoader {

    /**
     * The page is 0 until setPage is called. NetColumnLoader treats 1 as the first page.
     */
    private int page;

    public interface Listener {
        void onFirstPage(List<ContentColumn> data);
        void onNextPage(List<ContentColumn> data);
        void onError(int eCode);
        void onEmpty();
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public abstract void load(Listener listener);

}
