/*
 * Sends analytics JSON to the buried-point URL that ServerConfig supplies. It uses the shared HTTP
 * client from DataReporter. Both upload forms build a POST body and go through post, which runs
 * the call synchronously and turns any non-success response into an IOException.
 */
package com.zalvilor.highplayer.base.utils.analytics.mgmt;

import com.zalvilor.highplayer.base.biz.ServerConfig;
import com.zalvilor.highplayer.base.utils.DataReport.DataReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the upload JSON to the buried-point URL; the alternate form sends it gzip-encoded.
 */
public class AnalyticsUploader extends ServerConfig {

    /**
     * Used as the content type for both forms, so a gzip body is still labelled JSON and only
     * Content-Encoding marks the compression.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static AnalyticsUploader instance;

    public static synchronized AnalyticsUploader getInstance() {
        if (instance == null) {
            instance = new AnalyticsUploader();
        }
        return instance;
    }

    public void upload(String json) throws IOException {
        post(new Request.Builder().post(RequestBody.create(JSON, json)));
    }

    public void uploadAlternate(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(json.getBytes(StandardCharsets.UTF_8));
        // Closing writes the gzip trailer; toByteArray called before this would return an
        // incomplete stream.
        gzip.close();
        post(new Request.Builder().header("Content-Encoding", "gzip")
                .post(RequestBody.create(JSON, bytes.toByteArray())));
    }

    private void post(Request.Builder request) throws IOException {
        Response response = DataReporter.getHttpClient()
                .newCall(request.url(getBuriedPointUrl()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                // An HTTP error status is raised as an IOException, so callers handle it like a
                // network failure.
                throw new IOException("upload failed: HTTP " + response.code());
            }
        } finally {
            // Closing releases the connection whether or not the status check threw.
            response.close();
        }
    }
}
