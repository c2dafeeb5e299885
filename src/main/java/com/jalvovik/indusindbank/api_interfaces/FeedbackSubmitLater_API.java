/*
 * Retrofit call for a POST to feedbacksubmitLater; it shares its method name and parameters with
 * FeedbackSubmit_API and differs only in path.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FeedbackSubmitLater_API {
    /**
     * The token is passed through as given as the Authorization header.
     */
    @Headers("Cache-control: no-cache")
    @POST("feedbacksubmitLater")
    Call<Common_API_response> feedbackSubmitApiCall(@Header("Authorization") String token,
                                                    @Body CommonApiRequest body);
}
