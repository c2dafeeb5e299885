/*
 * Gson-mapped holder with one field, mobileNumber, sent under that key; unlike GetOtpRequest it
 * has no no-arg constructor or serialVersionUID.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpGenerationRequest implements Serializable {
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;

    public OtpGenerationRequest(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
