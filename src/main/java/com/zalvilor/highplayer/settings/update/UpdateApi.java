/*
 * Builds the update-check request against the base URL of a ServerConfig and validates its reply.
 * Callers run the returned Call themselves and then pass its Response to checkResponse, which
 * turns a non-zero result code into a TaskException.
 */
package com.zalvilor.highplayer.settings.update;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.biz.ServerConfig;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.settings.update.bean.UpdateResponseBean;
import com.tcl.mig.commonframework.net.RetrofitClient;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The update check of the app's server, for UpdateChecker and ManualUpdateChecker.
 */
public class UpdateApi {

    private static final ServerConfig SERVER = new ServerConfig() {
    };

    public static Call<UpdateResponseBean> checkUpdate(String channel, String innerVersion, String lang) {
        // A new RetrofitClient is built on each call, with HTTP logging at body level.
        RetrofitClient client = new RetrofitClient(HighPlayerApplication.getInstance(), SERVER.getBaseUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        return client.getRetrofit().create(com.zalvilor.highplayer.base.biz.api.UpdateApi.class)
                .getLatestApkVersion(channel, innerVersion, lang);
    }

    /**
     * Throws when the body carries a result code other than "0".
     */
    public static void checkResponse(Response<UpdateResponseBean> response) throws TaskException {
        // The body is passed through SERVER.checkResponse first and its result is what gets
        // tested; a null result passes without an exception, e.g. code "1" throws with that code
        // and the body's msg.
        UpdateResponseBean body = SERVER.checkResponse(response.body());
        if (body != null && !"0".equals(body.code)) {
            throw new TaskException(body.code, body.msg);
        }
    }
}
