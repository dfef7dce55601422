/*
 * Declares a Retrofit GET that sends a code plus a video URL and gets back a download address in
 * VideoDownloadResponseBean.data.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.VideoDownloadResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoDownloadApi {
    @GET("api/videoDownloadUrl")
    public Call<VideoDownloadResponseBean> getVideoDownloadUrl(@Query("code") String urlCode, @Query("url") String videoUrl);
}
