/*
 * Declares a parameterless Retrofit GET that returns the app's startup configuration wrapped in
 * InitResponseBean.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.base.biz.bean.InitResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;

public interface InitApi {
    @GET("api/initAppConfigInfo")
    Call<InitResponseBean> getAppInitData();
}
