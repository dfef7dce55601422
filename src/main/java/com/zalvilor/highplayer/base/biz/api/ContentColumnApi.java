/*
 * Declares the Retrofit GET call that fetches one page of home content columns, sending the page
 * size under the Columnlimit query key.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.ContentColumnResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContentColumnApi {
    @GET("api/pullIndexContentColumn")
    Call<ContentColumnResponseBean> getContent(@Query("page") int page, @Query("Columnlimit") int pageSize);
}
