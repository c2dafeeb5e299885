/*
 * Gson-mapped holder for mobileNumber, name and emailId, serialized under exactly those JSON keys.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BasicDetailsAPIRequest implements Serializable {

    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("emailId")
    public String emailId;
    /**
     * Static, so Gson never writes it; it only pins Java serialization compatibility.
     */
    private static final long serialVersionUID = 7202592172066733487L;

    /**
     * No-arg constructor leaves all three fields null.
     */
    public BasicDetailsAPIRequest() {
    }

    public BasicDetailsAPIRequest(String mobileNumber, String name, String emailId) {
        this.mobileNumber = mobileNumber;
        this.name = name;
        this.emailId = emailId;
    }


}
