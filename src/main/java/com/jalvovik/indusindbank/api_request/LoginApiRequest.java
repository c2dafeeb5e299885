/*
 * Gson-mapped holder for mobileNumber and type, both strings written under those JSON keys.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginApiRequest implements Serializable {
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;
    @Expose
    @SerializedName("type")
    public String type;

    /**
     * The only constructor takes both values; there is no no-arg form.
     */
    public LoginApiRequest(String mobileNumber, String type) {
        this.mobileNumber = mobileNumber;
        this.type = type;
    }
}
