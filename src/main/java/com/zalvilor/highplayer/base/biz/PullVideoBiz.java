/*
 * Fetches one page of videos for a content id and type with a blocking Retrofit call to the
 * environment's base URL. The body is returned after checkResponse, or null when the response has
 * no body.
 */
package com.zalvilor.highplayer.base.biz;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.api.PullVideosApi;
import com.zalvilor.highplayer.base.biz.bean.PullVideoResponseBean;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.tcl.mig.commonframework.net.RetrofitClient;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

public class PullVideoBiz extends ServerConfig {

    public static PullVideoBiz getInstance() {
        return new PullVideoBiz();
    }

    /**
     * This runs synchronously, so callers must be off the main thread. IOException comes from
     * execute() on transport failure.
     */
    public PullVideoResponseBean getPullVideos(int contentId, String type, int page, int pageSize) throws IOException, TaskException {
        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(), getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        Response<PullVideoResponseBean> mResponse = client.getRetrofit().create(PullVideosApi.class).getPullVideos(contentId,type,page,pageSize)
                .execute();
        // Retrofit leaves the body null for non-2xx responses, and that case becomes a null result
        // instead of an exception.
        return mResponse!=null&&mResponse.body()!=null?checkResponse(mResponse.body()):null;
    }



}
