/*
 * Loads one page of content columns from the server through ContentColumnBiz and reports
 * onFirstPage, onNextPage, onEmpty or onError based on the result and the current page. It caches
 * page 1 for CacheColumnLoader and advances its own page counter after each non-empty success.
 */
package com.zalvilor.highplayer.base.loader.column.net;

import com.alibaba.fastjson.JSONObject;
import com.zalvilor.highplayer.base.biz.ContentColumnBiz;
import com.zalvilor.highplayer.base.biz.bean.ContentColumnResponseBean;
import com.zalvilor.highplayer.base.loader.column.ContentColumnLoader;
import com.zalvilor.highplayer.base.utils.PrefsHelper;
import com.tcl.framework.log.NLog;

public class NetColumnLoader extends ContentColumnLoader {

    @Override
    public void load(Listener listener) {
        if ( listener != null ) {
            try {
                ContentColumnBiz biz = ContentColumnBiz.getInstance();
                // Each request asks for 10 items.
                ContentColumnResponseBean responseBean = biz.getContent(getPage(), 10);
                if ( responseBean != null ) {
                    // Only code "0" counts as success; any other code goes to onError.
                    if ( "0".equals(responseBean.code) ) {
                        if ( responseBean.data == null || responseBean.data.isEmpty() ) {
                            listener.onEmpty();
                        } else {
                            // 首页还是下一页
                            int page = getPage();
                            if ( page == 1 ) {
                                // 存本地: only page 1, which a cold start shows first
                                PrefsHelper prefsHelper = new PrefsHelper("contentColumn");
                                prefsHelper.putString("contentColumnData", JSONObject.toJSONString(responseBean.data));
                                listener.onFirstPage(responseBean.data);
                            } else {
                                listener.onNextPage(responseBean.data);
                            }
                            // The counter moves only here. For example, after page 1 succeeds the
                            // next call asks for page 2, while an empty or failed load leaves it
                            // unchanged.
                            page++;
                            setPage(page);
                        }
                    } else {
                        // Error 1 means the first page failed and 2 means a later page failed. For
                        // example, after two successful loads the page is 3, so a failure reports
                        // 2.
                        listener.onError(getPage() == 1 ? 1 : 2);
                    }
                } else {
                    if ( getPage() == 1 ) {
                        listener.onError(1);
                    } else {
                        listener.onError(2);
                    }
                }
            } catch (Exception e) {
                NLog.printStackTrace(e);
                if ( getPage() == 1 ) {
                    listener.onError(1);
                } else {
                    listener.onError(2);
                }
            }
        }
    }
}
