/*
 * Retrofit GET to languages with no arguments, token or body, returning a Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface Language_Interface {
    @Headers("Cache-control: no-cache")
    @GET("languages")
    Call<Common_API_response> languageApiCall();
}
