/*
 * Retrofit call for a POST to call, passing an Authorization value and a payload body wrapped in
 * CommonApiRequest.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CallToAgentAPI_Interface {

    /**
     * A Call object runs once; retrying needs clone().
     */
    @Headers("Cache-control: no-cache")
    @POST("call")
    Call<Common_API_response> callToAgent(@Header("Authorization") String token,
                                          @Body CommonApiRequest body);
}
