/*
 * Gson-mapped holder whose only field, mobileNumber, is written under the JSON key mobileNumber.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckCustomerRequest implements Serializable {
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;

    /**
     * Sole constructor; mobileNumber is stored as given, null included.
     */
    public CheckCustomerRequest(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
