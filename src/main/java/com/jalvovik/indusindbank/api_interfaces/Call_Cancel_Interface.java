/*
 * Retrofit call for a POST to cancel with only a payload body and no Authorization header, the
 * same request shape as endCall.
 */
package com.jalvovik.indusindbank.api_interfaces;

import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface Call_Cancel_Interface {
    /**
     * Posts to cancel; endCall is in CallHangup_Interface.
     */
    @Headers("Cache-control: no-cache")
    @POST("cancel")
    Call<Common_API_response> cancelApiCall(@Body CommonApiRequest body);
}
