/*
 * Declares a paged Retrofit GET for the stored video play records; page and limit are ints, so
 * both are always sent.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.RullVideoPlayRecordResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PullVideoPlayRecordApi {
    @GET("api/pullVideoPlayRecord")
    Call<RullVideoPlayRecordResponseBean> getPlayRecordVideos(@Query("page") int page, @Query("limit") int limit);
}
