/*
 * Fetches one page of content columns with a blocking Retrofit call to the environment's base URL
 * and returns the parsed body after passing it through checkResponse.
 */
package com.zalvilor.highplayer.base.biz;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.api.ContentColumnApi;
import com.zalvilor.highplayer.base.biz.bean.ContentColumnResponseBean;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.tcl.mig.commonframework.net.RetrofitClient;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

public class ContentColumnBiz extends ServerConfig {

    /**
     * Each call builds a new object; there is no shared state between instances.
     */
    public static ContentColumnBiz getInstance() {
        return new ContentColumnBiz();
    }

    /**
     * execute() blocks and does network I/O, so this must run off the Android main thread.
     * NetColumnLoader calls it from a TaskRunner worker.
     */
    public ContentColumnResponseBean getContent(int page, int pageSize) throws IOException, TaskException {
        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(), getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        Response<ContentColumnResponseBean> mResponse = client.getRetrofit().create(ContentColumnApi.class)
                .getContent(page, pageSize).execute();
        // Null comes back when Retrofit gives no body, which it does for non-2xx statuses.
        // Transport failures throw IOException from execute() instead.
        return mResponse != null && mResponse.body() != null ? checkResponse(mResponse.body()): null;
    }

}
