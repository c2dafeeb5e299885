/*
 * Retrofit call for a POST to login carrying only a payload body; no Authorization header is taken
 * as a parameter.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Login_Api_Interface {
    @Headers("Cache-control: no-cache")
    @POST("login")
    Call<Common_API_response> loginApiCall(@Body CommonApiRequest body);
}
