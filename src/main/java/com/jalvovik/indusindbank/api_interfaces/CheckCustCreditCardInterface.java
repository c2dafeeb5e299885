/*
 * Retrofit call for a POST to checkCustomerCreditCard with a payload body and no Authorization
 * header, unlike checkCustomer, which takes a token.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CheckCustCreditCardInterface {
    @Headers("Cache-control: no-cache")
    @POST("checkCustomerCreditCard")
    Call<Common_API_response> checkCustCreditCardApiCall(@Body CommonApiRequest body);
}
