/*
 * Gson-mapped holder for callId, description, rating and feedbackReason, all strings written under
 * their own names as JSON keys.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackSubmitRequest implements Serializable {
    @Expose
    @SerializedName("callId")
    public String callId;
    @Expose
    @SerializedName("description")
    public String description;
    /**
     * Rating is a String, so a number must be converted before it is set, for example 4 becomes
     * the text 4 and is sent quoted.
     */
    @Expose
    @SerializedName("rating")
    public String rating;
    @Expose
    @SerializedName("feedbackReason")
    public String feedbackReason;
    private static final long serialVersionUID = -3055048404753231107L;

    public FeedbackSubmitRequest() {
    }

    public FeedbackSubmitRequest(String callId, String description, String rating, String feedbackReason) {
        this.callId = callId;
        this.description = description;
        this.rating = rating;
        this.feedbackReason = feedbackReason;
    }
}
