/*
 * Turns one SMS Retriever broadcast into at most one listener call. On success, the first run of 4
 * to 6 digits in the message goes to onOtpReceived. On timeout, onOtpTimeout fires, and every
 * other status is dropped. The listener is a single field set through setOnOtpListeners, and
 * broadcasts that arrive while it is null have no effect.
 */
package com.jalvovik.indusindbank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalvovik.indusindbank.api_interfaces.OtpReceivedInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast (SmsRetriever.SMS_RETRIEVED_ACTION) and hands the OTP in
 * the message to its listener, or tells it the retriever timed out.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

    /**
     * The first run of 4 to 6 digits not joined to other digits, e.g. "0123" in
     * "Your OTP is 0123 FA+9qCX9VSu".
     */
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

    private OtpReceivedInterface otpReceivedInterface;

    /**
     * Sets the listener; null stops the callbacks.
     */
    public void setOnOtpListeners(OtpReceivedInterface otpReceivedInterface) {
        this.otpReceivedInterface = otpReceivedInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        // The status arrives as a Parcelable in the extras; without it nothing happens.
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                if (message != null && otpReceivedInterface != null) {
                    // E.g. "Code 4521 ref 998877" gives "4521", the first match. "12345678" gives
                    // nothing, because the digit guards refuse any part of a longer run.
                    Matcher matcher = OTP_PATTERN.matcher(message);
                    if (matcher.find()) {
                        // Only the digits are handed on, never the full message; a message with no
                        // such run produces no callback.
                        otpReceivedInterface.onOtpReceived(matcher.group());
                    }
                }
                break;
            case CommonStatusCodes.TIMEOUT:
                if (otpReceivedInterface != null) {
                    otpReceivedInterface.onOtpTimeout();
                }
                break;
            // Other status codes, such as API errors, reach no listener.
            default:
                break;
        }
    }
}
