/*
 * Gson-mapped holder of six strings, agentType, city, schDate, schtime, mobileNumber and
 * callMedium, each sent under its own name as key.
 */
package com.jalvovik.indusindbank.api_request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ScheduleCallApiRequest implements Serializable {
    @Expose
    @SerializedName("agentType")
    public String agentType;
    @Expose
    @SerializedName("city")
    public String city;
    /**
     * Date and time are plain strings; no format is checked here.
     */
    @Expose
    @SerializedName("schDate")
    public String schDate;
    /**
     * The key is schtime, all lower case after sch, while the date key is schDate.
     */
    @Expose
    @SerializedName("schtime")
    public String schtime;
    @Expose
    @SerializedName("mobileNumber")
    public String mobileNumber;
    @Expose
    @SerializedName("callMedium")
    public String callMedium;

    public ScheduleCallApiRequest(String agentType, String city, String schDate, String schtime, String mobileNumber, String callMedium) {
        this.agentType = agentType;
        this.city = city;
        this.schDate = schDate;
        this.schtime = schtime;
        this.mobileNumber = mobileNumber;
        this.callMedium = callMedium;
    }
}
