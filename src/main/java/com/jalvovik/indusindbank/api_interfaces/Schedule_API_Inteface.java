/*
 * Retrofit call for a POST to scheduleCall with an Authorization value and a CommonApiRequest
 * body, returning Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Schedule_API_Inteface {
    /**
     * Passing a null body makes Retrofit throw when building the request.
     */
    @Headers("Cache-control: no-cache")
    @POST("scheduleCall")
    Call<Common_API_response> scheduleCallApi(@Header("Authorization") String token,
                                              @Body CommonApiRequest body);
}
