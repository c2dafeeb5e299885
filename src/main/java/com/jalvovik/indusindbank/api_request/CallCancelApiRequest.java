/*
 * Gson-mapped holder whose only field, callId, is written under the JSON key callId.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallCancelApiRequest implements Serializable {
    @Expose
    @SerializedName("callId")
    public String callId;

    /**
     * The sole constructor requires callId up front.
     */
    public CallCancelApiRequest(String callId) {
        this.callId = callId;
    }
}
