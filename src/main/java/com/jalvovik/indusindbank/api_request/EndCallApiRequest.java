/*
 * Gson-mapped holder with a single callId field, the same shape as CallCancelApiRequest, written
 * under the key callId.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EndCallApiRequest implements Serializable {
    @Expose
    @SerializedName("callId")
    public String callId;

    public EndCallApiRequest(String callId) {
        this.callId = callId;
    }
}
