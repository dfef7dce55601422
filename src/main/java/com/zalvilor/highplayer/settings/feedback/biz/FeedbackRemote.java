/*
 * Submits one feedback report to the server as a synchronous multipart request and turns the
 * reply, or any failure, into either a response bean or a TaskException. Each text field is sent
 * as its own body part. The free text is first stripped of characters outside the XML character
 * ranges, the version and model fields are cut to 16 characters, and a zip file is attached when
 * it exists. Because call.execute blocks, submitFeedback must run off the main thread.
 */
package com.zalvilor.highplayer.settings.feedback.biz;

import com.zalvilor.highplayer.app.HighPlayerApplication;
import com.zalvilor.highplayer.base.bean.BaseBean;
import com.zalvilor.highplayer.base.biz.ServerConfig;
import com.zalvilor.highplayer.base.exception.TaskException;
import com.zalvilor.highplayer.base.utils.ResourceUtils;
import com.zalvilor.highplayer.settings.feedback.api.FeedbackApi;
import com.zalvilor.highplayer.settings.feedback.bean.FeedbackSubmitResponseBean;
import com.zalvilor.videoplayer.you.media.R;
import com.tcl.mig.commonframework.network.ApiClient;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackRemote extends ServerConfig {


    public static final String TAG = FeedbackRemote.class.getSimpleName();


    public FeedbackSubmitResponseBean submitFeedback(String selectedItems, String content,
                                                     String contactType, String contactText, String versionName,
                                                     String androidVersion, String deviceName, File file) throws TaskException {
        // A new client is built on every submit, with full request and response bodies logged.
        ApiClient client = new ApiClient(HighPlayerApplication.getInstance(), getFeedbackUrl());
        client.setLogEnabled(true, HttpLoggingInterceptor.Level.BODY);
        FeedbackApi feedbackApi = client.build().create(FeedbackApi.class);
        Map<String, RequestBody> params = new HashMap<>();
        params.put("app", RequestBody.create(null, "" + getApiVersion()));
        params.put("fbItems", RequestBody.create(null,  selectedItems));
        // Only the free-text content is filtered; the other fields are sent as given.
        params.put("content", RequestBody.create(null, filterInvalidChars(content)));
        params.put("contactWay", RequestBody.create(null, contactType));
        params.put("contact", RequestBody.create(null, contactText));
        // Values longer than 16 characters keep only their first 16: a 20-character version name
        // loses its last 4.
        params.put("appVersion", RequestBody.create(null, versionName.length() > 16 ? versionName.substring(0, 16) : versionName));
        params.put("androidVersion", RequestBody.create(null, androidVersion.length() > 16 ? androidVersion.substring(0, 16) : androidVersion));
        params.put("phoneModel", RequestBody.create(null, deviceName.length() > 16 ? deviceName.substring(0, 16) : deviceName));
        // The zip part is left out when the file does not exist; the other parts are sent either
        // way.
        if(file.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The key text embeds a filename clause for feedback.zip alongside the part name.
            params.put("zip\"; filename=\"feedback.zip", fileBody);
        }

        Call<FeedbackSubmitResponseBean> call = feedbackApi.submitFeedback(params);

        try {
            Response<FeedbackSubmitResponseBean> response = call.execute();
            FeedbackSubmitResponseBean resultBean;

            // A missing response or an empty body becomes the same resultIllegal error as an
            // unexpected exception.
            if (response != null && response.body() != null) {
                resultBean = response.body();
                resultBean = checkResponse(resultBean);

                return resultBean;
            } else {
                throw new TaskException(TaskException.TaskError.resultIllegal.toString(),
                        ResourceUtils.getString(R.string.exception_get_data_error));
            }
        } catch (SocketTimeoutException e) {
            throw new TaskException(TaskException.TaskError.timeout.toString());
        } catch (TaskException e) {
            throw  e;
        } catch (Exception e) {
            throw new TaskException(TaskException.TaskError.resultIllegal.toString(),
                    ResourceUtils.getString(R.string.exception_get_data_error));
        }
    }

    @Override
    public <T> T checkResponse(T resultBean) throws TaskException{
        // Beans that are not a BaseBean pass through unchecked. Only code "200" is accepted. "500"
        // maps to the server-busy message, while "400", a null code and any other value map to the
        // data-error message, each keeping the server's code.
        if (resultBean instanceof BaseBean) {
            BaseBean baseBean = (BaseBean)resultBean;
            if (!"200".equals(baseBean.code)) {
                if ("400".equals(baseBean.code)) {
                    throw new TaskException(baseBean.code, ResourceUtils.getString(R.string.exception_get_data_error));
                } else if ("500".equals(baseBean.code)) {
                    throw new TaskException(baseBean.code, ResourceUtils.getString(R.string.exception_server_busy));
                } else {
                    throw new TaskException(baseBean.code, ResourceUtils.getString(R.string.exception_get_data_error));
                }
            }
        }
        return resultBean;
    }



    /**
     * Removes each character that fails isValidXmlChar and keeps the rest in order. After a
     * removal the next character shifts into index i, so i and n both step back one to check it.
     * For "a", U+0001, "b", the control character is cut at i = 1; i returns to 1 on the next pass
     * and reads "b", with n now 2.
     */
    public  String filterInvalidChars(String res) {
        int n = res.length();
        for (int i = 0; i < n; i++) {
            char c = res.charAt(i);
            if (isValidXmlChar(c)) {
                continue;
            }
            res = res.substring(0, i) + res.substring(i + 1, n);
            i--;
            n--;
        }
        return res;
    }

    private static boolean isValidXmlChar(char ch) {
        return ch == 0x0 || ch == 0x9 || ch == 0xA || ch == 0xD
                || ((ch >= 0x20) && (ch <= 0xD7FF))
                || ((ch >= 0xE000) && (ch <= 0xFFFD))
                || ((ch >= 0x10000) && (ch <= 0x10FFFF));
    }
}
