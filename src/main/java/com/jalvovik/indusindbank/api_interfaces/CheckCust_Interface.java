/*
 * Retrofit call for a POST to checkCustomer, sending the given Authorization value and a
 * CommonApiRequest whose string goes out as the JSON field payload.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CheckCust_Interface {
    /**
     * The relative path resolves against the Retrofit base URL.
     */
    @Headers("Cache-control: no-cache")
    @POST("checkCustomer")
    Call<Common_API_response> checkCustApiCall(@Header("Authorization") String token,
                                               @Body CommonApiRequest body);
}
