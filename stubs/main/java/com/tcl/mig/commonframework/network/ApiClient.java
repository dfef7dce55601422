// Stand-in for the maker's framework API client (com.tcl.mig.commonframework.network.ApiClient):
// Retrofit with the Gson converter on the OkHttp client of HttpClientConfig.
package com.tcl.mig.commonframework.network;

import android.content.Context;

import com.tcl.mig.commonframework.net.RetrofitClient;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public class ApiClient {

    private final RetrofitClient client;

    public ApiClient(Context context, String baseUrl) {
        client = new RetrofitClient(context, baseUrl);
    }

    public void setLogEnabled(boolean enabled, HttpLoggingInterceptor.Level level) {
        client.setLogEnabled(enabled, level);
    }

    public Retrofit build() {
        return client.getRetrofit();
    }
}
