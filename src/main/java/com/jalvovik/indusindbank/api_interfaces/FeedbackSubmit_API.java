/*
 * Retrofit call for a POST to feedbacksubmit with an Authorization value and a payload body,
 * parsed into Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FeedbackSubmit_API {
    /**
     * A null body argument makes Retrofit throw when the request is built.
     */
    @Headers("Cache-control: no-cache")
    @POST("feedbacksubmit")
    Call<Common_API_response> feedbackSubmitApiCall(@Header("Authorization") String token,
                                                    @Body CommonApiRequest body);
}
