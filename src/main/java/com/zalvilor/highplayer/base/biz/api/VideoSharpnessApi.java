/*
 * Declares a Retrofit GET that takes a video URL and returns a list of sharpness entries for that
 * video.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.VideoSharpnessResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoSharpnessApi {
    @GET("api/videoSharpnessList")
    public Call<VideoSharpnessResponseBean> getVideoSharpnessData(@Query("url") String videoUrl);
}
