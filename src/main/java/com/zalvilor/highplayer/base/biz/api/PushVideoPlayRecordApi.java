/*
 * Sends one play record to the server as query parameters of a GET request and expects only the
 * common BaseBean reply; null strings are dropped from the query.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.bean.BaseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PushVideoPlayRecordApi {
    @GET("api/pushVideoPlayRecord")
    Call<BaseBean> pushVideos(@Query("title") String title, @Query("playTimeLen") int playTimeLen,
                              @Query("url") String url, @Query("thumbnail") String thumbnail);
}
