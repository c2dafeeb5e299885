/*
 * An event value: a CallKind plus a string array whose meaning depends on the kind, read back
 * through the getters. The kind never changes after construction.
 */
package com.jalvovik.indusindbank.mibevo.event;

import com.jalvovik.indusindbank.mibevo.event.base.CallBase;

/**
 * An EventBus event from the video library to the screen: what happened (its call kind) and the
 * values that go with it, e.g. GROUP_CHAT_MESSAGE with the sender and the message text.
 */
public class HomeBus {

    /**
     * What the library reports.
     */
    public enum CallKind implements CallBase {
        MESSAGE,
        STARTED,
        ENDED,
        INIT_PASS,
        ERROR,
        LOGOUT,
        GROUP_CHAT_MESSAGE
    }

    private final CallKind call;
    private final String[] values;

    /**
     * Calling with no values gives an empty array, so getValue then returns null instead of
     * failing.
     */
    public HomeBus(CallKind call, String... values) {
        this.call = call;
        this.values = values;
    }

    public CallKind getCall() {
        return call;
    }

    /**
     * The first value, or null when the event carries none.
     */
    public String getValue() {
        return values.length > 0 ? values[0] : null;
    }

    /**
     * Returns the array itself, not a copy; writing to it changes what every subscriber sees.
     */
    public String[] getValues() {
        return values;
    }
}
