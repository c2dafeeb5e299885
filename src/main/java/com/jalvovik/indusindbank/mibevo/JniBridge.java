/*
 * Holds one screen's settings for the video library and announces each step on the default
 * EventBus as HomeBus events. The expected order is initialize, then setDestination
 * (AppUtils.configDestiny calls it), then chat. LeaveConference clears the portal and room key but
 * keeps the directories and the initialized flag, so a later call needs only a new destination.
 * Apart from disconnecting the shared connector, nothing here calls the library.
 */
package com.jalvovik.indusindbank.mibevo;

import android.content.Context;

import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.mibevo.event.HomeBus;

import org.greenrobot.eventbus.EventBus;

/**
 * Thin front of the video library for a screen: it keeps the library's directories and the
 * conference destination, and reports what it does as HomeBus events.
 */
public class JniBridge {

    private String caCertificates;
    private String cacheDir;
    private String internalMemDir;
    private boolean initialized;
    private boolean statsVisible;
    private String portal;
    private String roomKey;
    private String displayName;

    /**
     * Records the CA file and the directories the library works in. Returns false, and reports
     * ERROR, when any of them is missing; otherwise returns true and reports INIT_PASS.
     */
    public boolean initialize(String caCertificates, String cacheDir, String internalMemDir, Context context) {
        // Any null argument fails the call without touching the fields. A failed call after a
        // successful one therefore leaves the earlier directories in place and initialized still
        // true.
        if (caCertificates == null || cacheDir == null || internalMemDir == null || context == null) {
            EventBus.getDefault().post(new HomeBus(HomeBus.CallKind.ERROR, "Library initialization failed"));
            return false;
        }
        this.caCertificates = caCertificates;
        this.cacheDir = cacheDir;
        this.internalMemDir = internalMemDir;
        initialized = true;
        EventBus.getDefault().post(new HomeBus(HomeBus.CallKind.INIT_PASS));
        return true;
    }

    /**
     * Sets where the conference goes: the portal host, the room key and the name shown to others.
     */
    public void setDestination(String portal, String roomKey, String displayName) {
        // Stored as given, nulls included; this is allowed before initialize.
        this.portal = portal;
        this.roomKey = roomKey;
        this.displayName = displayName;
    }

    public void setStatsVisibility(boolean visible) {
        statsVisible = visible;
    }

    /**
     * Leaves the conference: disconnects the app's connector, forgets the destination and reports
     * ENDED.
     */
    public void LeaveConference() {
        if (AppCommonValues.mVidyoconnector != null) {
            AppCommonValues.mVidyoconnector.disconnect();
        }
        // displayName is kept, so chat after leaving still names the same sender.
        portal = null;
        roomKey = null;
        EventBus.getDefault().post(new HomeBus(HomeBus.CallKind.ENDED));
    }

    /**
     * Sends a message to everyone in the conference; it comes back as a GROUP_CHAT_MESSAGE event
     * with the sender and the text. Ignored before initialize succeeds.
     */
    public void SendGroupChatMessage(String message) {
        if (!initialized) {
            return;
        }
        // Falls back to AppCommonValues.custName, which may be "", before setDestination or when
        // it was given a null name.
        String sender = displayName != null ? displayName : AppCommonValues.custName;
        // The values are [sender, message], so HomeBus.getValue gives the sender.
        EventBus.getDefault().post(new HomeBus(HomeBus.CallKind.GROUP_CHAT_MESSAGE, sender, message));
    }
}
