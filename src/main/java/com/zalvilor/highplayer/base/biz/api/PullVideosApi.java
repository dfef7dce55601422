/*
 * Declares a paged Retrofit GET for the videos under one content id and type. Retrofit leaves a
 * null type out of the query string, while the int values are always sent.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.PullVideoResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PullVideosApi {
    @GET("api/pullVideos")
    Call<PullVideoResponseBean> getPullVideos(@Query("contentId") int contentId,
                                              @Query("type") String type, @Query("page") int page, @Query("limit") int limit);
}
