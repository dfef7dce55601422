/*
 * Reads the page-1 column list that NetColumnLoader cached as JSON in the "contentColumn"
 * preferences, and hands it to the listener as the first page.
 */
package com.zalvilor.highplayer.base.loader.column.cache;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zalvilor.highplayer.base.biz.bean.ContentColumn;
import com.zalvilor.highplayer.base.loader.column.ContentColumnLoader;
import com.zalvilor.highplayer.base.utils.PrefsHelper;

import java.util.List;

public class CacheColumnLoader extends ContentColumnLoader {

    @Override
    public void load(Listener listener) {
        // With a null listener nothing is read.
        if ( listener != null ) {
            PrefsHelper prefsHelper = new PrefsHelper("contentColumn");
            String dataJson = prefsHelper.getString("contentColumnData", "");
            if ( !TextUtils.isEmpty(dataJson) ) {
                List<ContentColumn> data = JSONObject.parseArray(dataJson, ContentColumn.class);
                // A missing, empty or empty-array cache produces no callback at all, not onEmpty
                // or onError, so the caller must not wait on one.
                if ( data != null && !data.isEmpty() ) {
                    listener.onFirstPage(data);
                }
            }
        }
    }
}
