/*
 * Retrofit call for a POST to otpGeneration with an Authorization value and a CommonApiRequest
 * body.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface GetOtpAPI_Interface {
    /**
     * The fixed no-cache header and the per-call Authorization header are both sent.
     */
    @Headers("Cache-control: no-cache")
    @POST("otpGeneration")
    Call<Common_API_response> getOtpResponseCall(@Header("Authorization") String token,
                                                 @Body CommonApiRequest body);
}
