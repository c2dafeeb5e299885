/*
 * Retrofit call for a POST to registration, carrying a caller-supplied Authorization value and a
 * single-field payload body.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Basic_Details_API_Interface {
    /**
     * Nothing is sent until the returned Call is executed or enqueued.
     */
    @Headers("Cache-control: no-cache")
    @POST("registration")
    Call<Common_API_response> basicDetailsSubmitApiCall(@Header("Authorization") String token,
                                                        @Body CommonApiRequest body);
}
