/*
 * Retrofit GET to faq with no parameters, token or body; the response is parsed into
 * Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface FAQ_list_Interface {
    @Headers("Cache-control: no-cache")
    @GET("faq")
    Call<Common_API_response> faqResponseApiCall();

}
