/*
 * Gson-mapped holder pairing mobileNumber with otp, both strings sent under those JSON keys.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtpSubmitRequest implements Serializable {
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;
    /**
     * Kept as a String so leading zeros survive, for example 0421 stays 0421 rather than 421.
     */
    @Expose
    @SerializedName("otp")
    public String otp;
    private static final long serialVersionUID = -7006150964727707950L;

    public OtpSubmitRequest() {
    }

    public OtpSubmitRequest(String mobileNumber, String otp) {
        this.mobileNumber = mobileNumber;
        this.otp = otp;
    }

}
