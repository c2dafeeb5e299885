/*
 * Gson-mapped holder of eleven strings: service, language, phone number, seven device fields and a
 * call medium. Each field is public and written under its @SerializedName key.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallToAgentApiRequest implements Serializable {
    @Expose
    @SerializedName("service")
    public String service;
    @Expose
    @SerializedName("language")
    public String language;
    @Expose
    @SerializedName("phoneNo")
    public String phoneNo;
    @Expose
    @SerializedName("deviceBrand")
    public String deviceBrand;
    @Expose
    @SerializedName("deviceOs")
    public String deviceOs;
    @Expose
    @SerializedName("deviceName")
    public String deviceName;
    @Expose
    @SerializedName("imeiNo")
    public String imeiNo;
    @Expose
    @SerializedName("deviceIp")
    public String deviceIp;
    @Expose
    @SerializedName("deviceId")
    public String deviceId;
    @Expose
    @SerializedName("staticIp")
    public String staticIp;
    /**
     * The JSON key is CallMedium with a capital C, unlike callMedium in ScheduleCallApiRequest;
     * keys are case-sensitive, so the two are not interchangeable.
     */
    @Expose
    @SerializedName("CallMedium")
    public String callMedium;
    private static final long serialVersionUID = -6287840181610879863L;

    /**
     * No-arg form leaves every field null.
     */
    public CallToAgentApiRequest() {
    }

    /**
     * Arguments are positional strings, so order matters: swapping deviceIp and deviceId, for
     * example, compiles but sends each value under the other key.
     */
    public CallToAgentApiRequest(String service, String language, String phoneNo, String deviceBrand, String deviceOs, String deviceName, String imeiNo, String deviceIp, String deviceId, String staticIp, String callMedium) {
        this.service = service;
        this.language = language;
        this.phoneNo = phoneNo;
        this.deviceBrand = deviceBrand;
        this.deviceOs = deviceOs;
        this.deviceName = deviceName;
        this.imeiNo = imeiNo;
        this.deviceIp = deviceIp;
        this.deviceId = deviceId;
        this.staticIp = staticIp;
        this.callMedium = callMedium;
    }

}
