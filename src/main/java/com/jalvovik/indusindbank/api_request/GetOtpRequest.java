/*
 * Gson-mapped holder whose only field, mobileNumber, goes out under that JSON key; same shape as
 * OtpGenerationRequest and CheckCustomerRequest.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetOtpRequest implements Serializable {
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;
    private static final long serialVersionUID = -2226808095821517650L;

    /**
     * No-arg form leaves mobileNumber null.
     */
    public GetOtpRequest() {
    }

    public GetOtpRequest(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

}
