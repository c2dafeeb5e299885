/*
 * Retrofit call for a POST to otpsubmit sending an Authorization value and a single-field payload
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

public interface Otp_Submit_Interfaces {
    /**
     * Call is lazy: nothing reaches the network until execute() or enqueue(), and each Call runs
     * once.
     */
    @Headers("Cache-control: no-cache")
    @POST("otpsubmit")
    Call<Common_API_response> otpSubmitApiCall(@Header("Authorization") String token,
                                               @Body CommonApiRequest body);
}
