/*
 * Helpers that wait for screen transitions and run a full login. nextStarted is the waiting
 * primitive the tests use throughout. logIn chains the Login, OTP and Dashboard screens through it
 * and reads the OTP from the server, so no real SMS is needed.
 */
package com.jalvovik.indusindbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.indusindbank.activity.DashboardActivity;
import com.jalvovik.indusindbank.activity.LoginActivity;
import com.jalvovik.indusindbank.activity.OtpActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Logs a customer in through the app's own Login and OTP screens against the stand-in. */
public final class Session {

    private Session() {
    }

    /** Runs the looper until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity activity, String what) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it pulled; getNextStartedActivity
        // removes each intent it returns, so the one found while waiting is not lost.
        Intent[] next = new Intent[1];
        BankServer.await(what, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Login with the number (country code +91), the OTP the stand-in sent, and returns the Dashboard's intent. */
    public static Intent logIn(String number) throws Exception {
        BankServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("callAgent", "ACC")).setup().get();
        ((EditText) login.findViewById(R.id.mobNum)).setText(number);
        login.findViewById(R.id.btnSubmit).performClick();
        Intent toOtp = nextStarted(login, "the OTP screen");
        // Intents started before the OTP screen are discarded until the one for OtpActivity
        // appears.
        while (!OtpActivity.class.getName().equals(toOtp.getComponent().getClassName())) {
            toOtp = nextStarted(login, "the OTP screen");
        }
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        // The server is asked by the full number with the country code; for example, 9876543210
        // becomes mobile=919876543210.
        String sent = new JSONObject(BankServer.call("GET", "/stub/otp?mobile=91" + number, null)).getString("otp");
        ((EditText) otp.findViewById(R.id.etOtp)).setText(sent);
        otp.findViewById(R.id.tvSubmit).performClick();
        Intent toDashboard = nextStarted(otp, "the dashboard");
        if (!DashboardActivity.class.getName().equals(toDashboard.getComponent().getClassName())) {
            // The error names the intent the OTP screen started and the text of its tvMobNum view,
            // to show where the login went instead.
            throw new AssertionError("the OTP screen opened " + toDashboard + ": " + ((TextView) otp.findViewById(R.id.tvMobNum)).getText());
        }
        return toDashboard;
    }
}
