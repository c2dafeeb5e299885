/*
 * Feeds SmsBroadcastReceiver hand-built SMS Retriever intents and records, in order, what its
 * OtpReceivedInterface listener is told. The test checks three things: which message text yields
 * an OTP, that a TIMEOUT status is reported, and that another action or a null listener produces
 * nothing.
 */
package com.jalvovik.indusindbank.receiver;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalvovik.indusindbank.api_interfaces.OtpReceivedInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How SmsBroadcastReceiver reads the SMS Retriever broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastReceiverTest {

    /**
     * Holds each OTP received and the word "timeout" for each timeout, in call order.
     */
    private final List<String> heard = new ArrayList<>();
    private final SmsBroadcastReceiver receiver = new SmsBroadcastReceiver();

    /**
     * Puts the Status and message under the SmsRetriever extra keys the receiver reads; message is
     * null for the timeout case.
     */
    private void receive(String action, int status, String message) {
        Intent intent = new Intent(action).putExtra(SmsRetriever.EXTRA_STATUS, new Status(status));
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message));
    }

    @Test
    public void theOtpIsTheFirstRunOfFourToSixDigitsAndATimeoutIsReported() {
        receiver.setOnOtpListeners(new OtpReceivedInterface() {
            @Override
            public void onOtpReceived(String otp) {
                heard.add(otp);
            }

            @Override
            public void onOtpTimeout() {
                heard.add("timeout");
            }
        });
        receive(SmsRetriever.SMS_RETRIEVED_ACTION, CommonStatusCodes.SUCCESS, "<#> Your OTP is 0123 FA+9qCX9VSu");
        // The expected 654321 shows that the 11-digit and 2-digit runs are skipped whole rather
        // than cut down to four to six digits.
        receive(SmsRetriever.SMS_RETRIEVED_ACTION, CommonStatusCodes.SUCCESS, "Call 18001234567 or 12 and use 654321 now");
        receive(SmsRetriever.SMS_RETRIEVED_ACTION, CommonStatusCodes.SUCCESS, "No code in this one");
        receive(SmsRetriever.SMS_RETRIEVED_ACTION, CommonStatusCodes.TIMEOUT, null);
        // Any action other than SMS_RETRIEVED_ACTION is ignored even with a SUCCESS status and a
        // code.
        receive("otp", CommonStatusCodes.SUCCESS, "Your OTP is 777777");
        assertEquals(List.of("0123", "654321", "timeout"), heard);

        // With no listener, the next OTP is dropped without an exception and heard stays at three
        // entries.
        receiver.setOnOtpListeners(null);
        receive(SmsRetriever.SMS_RETRIEVED_ACTION, CommonStatusCodes.SUCCESS, "Your OTP is 888888");
        assertEquals(3, heard.size());
    }
}
