/*
 * Body type of every POST interface here; its one string goes out under the JSON key payload.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommonApiRequest implements Serializable {
    @Expose
    @SerializedName("payload")
    public String payload;

    public CommonApiRequest(String payload) {
        this.payload = payload;
    }
}
