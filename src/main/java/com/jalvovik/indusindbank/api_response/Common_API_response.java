/*
 * Gson model for the API's answers. The same class parses both the outer envelope and the
 * decrypted inner answer, so an instance has either payload set or success, msg and data set. Data
 * gathers the fields of every endpoint into one flat object, and values holds list items as
 * ValuesResponse. Nothing here sets a field; Gson fills them and the rest of the code only reads
 * them through the getters.
 */
package com.jalvovik.indusindbank.api_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Every answer of the bank's REST API. On the wire it is {"payload": "..."}, the encrypted JSON of
 * another Common_API_response that carries success, msg and data, e.g.
 * {"success": true, "msg": "OK", "data": {"token": "..."}}. The version check answers in clear.
 */
public class Common_API_response implements Serializable {
    @Expose
    @SerializedName("payload")
    private String payload;
    /**
     * A Boolean, not a boolean, so it stays null when the key is missing, as on the outer
     * envelope. Unboxing it then throws NullPointerException; Boolean.TRUE.equals(getSuccess())
     * avoids that.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;
    @Expose
    @SerializedName("msg")
    private String msg;
    /**
     * Null, not an empty Data, when the answer has no data key.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public String getPayload() {
        return payload;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    /**
     * The answer's data. Each endpoint fills only its own fields, e.g. login fills token and
     * customerExists, call fills status, url, callId and agentId, the lists fill values.
     */
    public static class Data implements Serializable {
        /**
         * Null rather than an empty list for endpoints that send no values.
         */
        @Expose
        @SerializedName("values")
        private List<ValuesResponse> values;
        @Expose
        @SerializedName("token")
        private String token;
        @Expose
        @SerializedName("status")
        private String status;
        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("callId")
        private String callId;
        @Expose
        @SerializedName("agentId")
        private String agentId;
        @Expose
        @SerializedName("custId")
        private String custId;
        @Expose
        @SerializedName("custName")
        private String custName;
        @Expose
        @SerializedName("customerExists")
        private String customerExists;
        @Expose
        @SerializedName("email")
        private String email;
        /**
         * The key is matched exactly as written, so changing its spelling here would leave the
         * field null.
         */
        @Expose
        @SerializedName("encyption")
        private String encyption;
        @Expose
        @SerializedName("latestVersion")
        private String latestVersion;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("previousFeedbackCallid")
        private String previousFeedbackCallid;

        public List<ValuesResponse> getValues() {
            return values;
        }

        public String getToken() {
            return token;
        }

        public String getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }

        public String getCallId() {
            return callId;
        }

        public String getAgentId() {
            return agentId;
        }

        public String getCustId() {
            return custId;
        }

        public String getCustName() {
            return custName;
        }

        public String getCustomerExists() {
            return customerExists;
        }

        public String getEmail() {
            return email;
        }

        public String getEncyption() {
            return encyption;
        }

        public String getLatestVersion() {
            return latestVersion;
        }

        public String getName() {
            return name;
        }

        public String getPreviousFeedbackCallid() {
            return previousFeedbackCallid;
        }
    }
}
