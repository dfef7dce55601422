// Stand-in for the maker's framework Retrofit client (com.tcl.mig.commonframework.net.RetrofitClient):
// Retrofit with the Gson converter on the OkHttp client of HttpClientConfig.
package com.tcl.mig.commonframework.net;

import android.content.Context;

import com.tcl.mig.commonframework.http.HttpClientConfig;

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    private final Context context;
    private final String baseUrl;
    private boolean logEnabled;
    private HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

    public RetrofitClient(Context context, String baseUrl) {
        this.context = context;
        this.baseUrl = baseUrl;
    }

    public void setLogEnabled(boolean enabled, HttpLoggingInterceptor.Level level) {
        this.logEnabled = enabled;
        this.level = level;
    }

    public Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new HttpClientConfig(context, logEnabled).setLevel(level).newBuilder(context).build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post) // as Retrofit on Android: callbacks on the main thread
                .build();
    }
}
