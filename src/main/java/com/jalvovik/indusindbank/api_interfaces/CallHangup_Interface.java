/*
 * Retrofit call for a POST to endCall with a payload body and, unlike the token-bearing calls, no
 * Authorization header.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CallHangup_Interface {
    @Headers("Cache-control: no-cache")
    @POST("endCall")
    Call<Common_API_response> hangupApiCall(@Body CommonApiRequest body);
}
