// Stand-in for the maker's framework HTTP client setup (com.tcl.mig.commonframework.http.HttpClientConfig).
// Every client of the app is built here. When the system property "highplayer.server" names a server
// (e.g. http://127.0.0.1:8089/), each request goes there: scheme, host and port are replaced, path and query kept.
package com.tcl.mig.commonframework.http;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientConfig {

    public static final String SERVER_PROPERTY = "highplayer.server";

    private final boolean logEnabled;
    private HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BODY;

    public HttpClientConfig(Context context, boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public HttpClientConfig setLevel(HttpLoggingInterceptor.Level level) {
        this.level = level;
        return this;
    }

    public OkHttpClient.Builder newBuilder(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ServerInterceptor());
        if (logEnabled) {
            builder.addInterceptor(new HttpLoggingInterceptor().setLevel(level));
        }
        return builder;
    }

    /** Sends the request to the server that "highplayer.server" names, when it is set. */
    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target != null) {
                HttpUrl url = request.url().newBuilder()
                        .scheme(target.scheme())
                        .host(target.host())
                        .port(target.port())
                        .build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
