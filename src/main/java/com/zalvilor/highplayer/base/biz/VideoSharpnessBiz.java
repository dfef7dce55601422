/*
 * Asks the server for sharpness data for a video name with a blocking Retrofit call to the
 * environment's base URL. It returns the parsed bean after checkResponse.
 */
package com.zalvilor.highplayer.base.biz;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.api.VideoSharpnessApi;
import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.tcl.mig.commonframework.net.RetrofitClient;

import java.io.IOException;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Response;

public class VideoSharpnessBiz extends ServerConfig{

    private final static String TAG = VideoSharpnessBiz.class.getSimpleName();

    public static VideoSharpnessBiz getInstance() {
        return new VideoSharpnessBiz();
    }

    private VideoSharpnessBiz() {
    }

    /**
     * This blocks on execute(), so callers must be off the main thread. Transport errors surface
     * as IOException. A response without a body, such as a non-2xx one, yields null instead.
     */
    public VideoSharpnessResponseBean getSharpness(String videoName)
            throws IOException, TaskException {

        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(),getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        Response<VideoSharpnessResponseBean> response = client.getRetrofit().create(VideoSharpnessApi.class)
                .getVideoSharpnessData(videoName)
                .execute();
        return response != null && response.body() != null ? checkResponse(response.body()) : null;
    }
}
