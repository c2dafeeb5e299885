/*
 * Retrofit GET to the fixed path version/a with no arguments, returning a Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface Version_check_interface {
    @Headers("Cache-control: no-cache")
    @GET("version/a")
    Call<Common_API_response> versionCheckApiCall();
}
