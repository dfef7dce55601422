/*
 * Retrofit endpoints for feedback, relative to the base URL of the Retrofit instance that creates
 * this interface. One call fetches the selectable items and the other submits a report.
 */
package com.zalvilor.highplayer.settings.feedback.api;

import com.zalvilor.highplayer.settings.feedback.bean.FeedbackItemsResponseBean;
import com.zalvilor.highplayer.settings.feedback.bean.FeedbackSubmitResponseBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface FeedbackApi {

    /**
     * Sent as a multipart form, where each map key becomes a part name and its RequestBody becomes
     * that part's content.
     */
    @Multipart
    @POST("feedback")
    Call<FeedbackSubmitResponseBean> submitFeedback(@PartMap Map<String, RequestBody> paramMap);

    /**
     * The app id and token are added to the URL as query parameters.
     */
    @GET("fbitems")
    Call<FeedbackItemsResponseBean> getFeedbackItems(@Query("app") int app, @Query("token") String token);
}
