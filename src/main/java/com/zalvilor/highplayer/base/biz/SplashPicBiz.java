/*
 * Downloads a splash image as a raw byte stream with a blocking Retrofit call. The picture URL
 * goes to SplashPicApi, and the request client is built on the environment's base URL.
 */
package com.zalvilor.highplayer.base.biz;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.api.SplashPicApi;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.tcl.mig.commonframework.net.RetrofitClient;

import java.io.IOException;

import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

public class SplashPicBiz extends ServerConfig{

    private final static String TAG = SplashPicBiz.class.getSimpleName();

    public static SplashPicBiz getInstance() {
        return new SplashPicBiz();
    }

    private SplashPicBiz() {
    }

    /**
     * The result is an OkHttp ResponseBody, which the caller must read and close. It is not a
     * BaseBean, so checkResponse returns it unchanged. Null comes back when Retrofit has no body,
     * for example on a non-2xx status.
     */
    public ResponseBody downloadPic(String picUrl) throws IOException, TaskException {

        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(),getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        Response<ResponseBody> response = client.getRetrofit().create(SplashPicApi.class)
                .downloadPicFromNet(picUrl)
                .execute();
        return response != null && response.body() != null ? checkResponse(response.body()) : null;
    }
}
