package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface Feedback_Reason_Interface {
    /**
     * GET with no Authorization header; results come back in Common_API_response.
     */
    @Headers("Cache-control: no-cache")
    @GET("feedbackreasons")
    Call<Common_API_response> feedbackReasonApi();
}
