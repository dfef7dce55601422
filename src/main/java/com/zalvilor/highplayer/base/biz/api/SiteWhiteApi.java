/*
 * Declares a parameterless Retrofit GET that returns the site whitelist entries, each a title,
 * domain and remark.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.SiteWhiteResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SiteWhiteApi {
    @GET("api/siteWhiteList")
    Call<SiteWhiteResponseBean> getSiteWhiteList();
}
