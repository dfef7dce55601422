/*
 * Downloads a picture from whatever URL the caller passes and returns the raw response body.
 */
package com.zalvilor.highplayer.base.biz.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface SplashPicApi {

    @GET
    public Call<ResponseBody> downloadPicFromNet(@Url String fileUrl);
}
