/*
 * Declares the Retrofit GET that asks the server for the latest version, sending channel number,
 * internal version and language code as string query parameters, each left out when null.
 */
package com.zalvilor.highplayer.base.biz.api;

import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface UpdateApi {
    @GET("api/checkVersionUpdate")
    Call<UpdateResponseBean> getLatestApkVersion(@Query("channelNumber") String channelNumber,
                                                 @Query("innerVersion") String innerVersion, @Query("languageCode") String languageCode);
}
