package com.jalvovik.indusindbank.receiver;

import android.content.BroadcastReceiver;

/**
 * Receiver for an incoming-OTP broadcast (action "otp", extra "message" holding the OTP text).
 * Each screen that shows the OTP subclasses it and handles the broadcast in onReceive.
 */
public abstract class IncomingSms extends BroadcastReceiver {
}
