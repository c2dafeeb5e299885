/*
 * Gson item model for data.values. Items of every list share this one class, so an entry parsed
 * from one list has the other lists' fields left null. Only checked can change after parsing,
 * through setChecked; every other field is read-only.
 */
package com.jalvovik.indusindbank.api_response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a list answer (data.values): a service, a feedback reason, an FAQ or a language.
 * Each list fills only its own fields.
 */
public class ValuesResponse implements Serializable {
    // service
    @Expose
    @SerializedName("filePath")
    private String filePath;
    @Expose
    @SerializedName("serviceCd")
    private String serviceCd;
    @Expose
    @SerializedName("serviceDesc")
    private String serviceDesc;
    @Expose
    @SerializedName("serviceFor")
    private String serviceFor;
    @Expose
    @SerializedName("serviceName")
    private String serviceName;
    // feedback reason
    @Expose
    @SerializedName("feedbackReasonName")
    private String feedbackReasonName;
    // faq
    @Expose
    @SerializedName("faq")
    private String faq;
    @Expose
    @SerializedName("faqAns")
    private String faqAns;
    // language
    @Expose
    @SerializedName("languageCode")
    private String languageCode;
    @Expose
    @SerializedName("languageDesc")
    private String languageDesc;
    /**
     * Whether the language list shows this entry checked; set on the device, not by the server.
     */
    private boolean checked;

    public String getFilePath() {
        return filePath;
    }

    public String getServiceCd() {
        return serviceCd;
    }

    public String getServiceDesc() {
        return serviceDesc;
    }

    public String getServiceFor() {
        return serviceFor;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getFeedbackReasonName() {
        return feedbackReasonName;
    }

    public String getFaq() {
        return faq;
    }

    public String getFaqAns() {
        return faqAns;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageDesc() {
        return languageDesc;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Changes only this entry; making it the sole checked entry of a list requires clearing the
     * others too.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
