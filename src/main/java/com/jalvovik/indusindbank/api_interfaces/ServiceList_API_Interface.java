/*
 * Retrofit GET to services with no parameters; the body is parsed into Common_API_response.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface ServiceList_API_Interface {
    @Headers("Cache-control: no-cache")
    @GET("services")
    Call<Common_API_response> serviceListApiCall();

}
