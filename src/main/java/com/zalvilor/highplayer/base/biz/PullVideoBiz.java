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

    public static PullVideoBiz create4() {
        return new PullVideoBiz();
    }

    public PullVideoResponseBean getPullVideos2(int type, String name, int page, int pageSize) throws IOException, TaskException {
        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(), getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        Response<PullVideoResponseBean> mResponse = client.getRetrofit().create(PullVideosApi.class).getPullVideos(type,name,page,pageSize)
                .execute();
        return mResponse!=null&&mResponse.body()!=null?checkResponse(mResponse.body()):null;
    }



}
