/*
 * Drives the OTP screen in Robolectric against the local BankServer. Each test logs a number in
 * through the Login test's helpers and reads the OTP the server issued for that number. It then
 * types, clicks or broadcasts on the screen and checks the intent that comes next. The bank's
 * answers come back after the click, so checks wait on BankServer.await or Session.nextStarted
 * rather than reading the screen at once. The @Before step resets the server and the shared otp
 * and token values, so each test starts from a fresh login and a fresh OTP.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The OTP screen. */
@RunWith(RobolectricTestRunner.class)
public class OtpActivityTest {

    @Before
    public void server() throws Exception {
        // Clears the server's state and its request log, so lastRequest and the issued OTPs only
        // reflect this test.
        BankServer.reset();
        // AppCommonValues fields are static and shared with the screens, so a value left by an
        // earlier test could leak into this one; they are emptied here.
        AppCommonValues.otp = "";
        AppCommonValues.token = "";
    }

    /** Logs the number in on the Login screen and opens the OTP screen with the intent Login sends. */
    static OtpActivity otpScreen(String number) throws Exception {
        // Uses the real intent that the Login screen starts, so the OTP screen gets exactly the
        // extras it would get in the app.
        Intent toOtp = LoginActivityTest.submit(LoginActivityTest.login("ACC"), number);
        return Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
    }

    /**
     * Reads a field of the OTP message the server generated for the number: "otp" is the bare code
     * and "sms" is the full message text. The number is sent with a 91 prefix, the same form the
     * submit request's mobileNumber carries.
     */
    static String sms(String number, String field) throws Exception {
        return new JSONObject(BankServer.call("GET", "/stub/otp?mobile=91" + number, null)).getString(field);
    }

    /**
     * Types the code and taps submit, then returns the next activity the OTP screen starts, as
     * picked up by Session.nextStarted.
     */
    static Intent submit(OtpActivity otp, String typed) throws InterruptedException {
        ((EditText) otp.findViewById(R.id.etOtp)).setText(typed);
        otp.findViewById(R.id.tvSubmit).performClick();
        return Session.nextStarted(otp, "the dashboard");
    }

    @Test
    public void theOtpSentByTheBankOpensTheDashboard() throws Exception {
        // The server issues a new OTP for each login, so the code is read only after the screen is
        // open.
        OtpActivity otp = otpScreen("9876543210");
        String sent = sms("9876543210", "otp");
        Intent dashboard = submit(otp, sent);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Asha Verma", dashboard.getStringExtra("custName"));
        // The last-login text must be two digits, a three-letter month and a four-digit year, then
        // the time as hh:mm:ss, then a word such as a zone name.
        assertTrue(dashboard.getStringExtra("lastLogin").matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:\\d\\d \\w+"));
        JSONObject request = BankServer.lastRequest("otpsubmit").getJSONObject("request");
        assertEquals("919876543210", request.getString("mobileNumber"));
        // Rebuilds the expected otp field from the typed code. The submitted value is the
        // lowercase hex SHA-256 of its UTF-8 bytes, so the typed code itself never appears in the
        // request.
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(sent.getBytes("UTF-8"))) {
            // %02x pads each byte to two digits, so byte 10 gives "0a" and byte -1 gives "ff". The
            // 32 digest bytes therefore give exactly 64 characters.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), request.getString("otp"));
    }

    @Test
    public void aWrongOtpShowsTheBanksMessageAndStays() throws Exception {
        OtpActivity otp = otpScreen("9876543210");
        // Chooses a code that surely differs from the issued one: "000000" is used unless it was
        // issued, and then "111111" is used.
        String wrong = sms("9876543210", "otp").equals("000000") ? "111111" : "000000";
        ((EditText) otp.findViewById(R.id.etOtp)).setText(wrong);
        otp.findViewById(R.id.tvSubmit).performClick();
        // The refusal arrives after the click, so the test waits until the bank's own message is
        // toasted before checking that nothing moved.
        BankServer.await("the bank's answer", () -> ShadowToast.showedToast("Invalid OTP. Please try again."));
        assertFalse(otp.isFinishing());
        // Null means the screen started no activity, so the failed check left the user on the OTP
        // screen.
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void theRetrievedSmsFillsInTheOtpAndSubmitsIt() throws Exception {
        OtpActivity otp = otpScreen("9876543210");
        String sent = sms("9876543210", "otp");
        // Builds the broadcast that SMS Retriever delivers: a SUCCESS status plus the full SMS
        // text from the server, so the screen must pull the code out of the message itself.
        Intent retrieved = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms("9876543210", "sms"));
        // Play services, which holds SmsRetriever.SEND_PERMISSION, sends it; here the app stands in for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // Once the screen's receiver gets the broadcast, it fills in the field and submits with no
        // tap from the test. The dashboard wait below is the only trigger.
        RuntimeEnvironment.getApplication().sendBroadcast(retrieved);
        Intent dashboard = Session.nextStarted(otp, "the dashboard");
        // The field must hold exactly the issued code, with no other text from the message.
        assertEquals(sent, ((EditText) otp.findViewById(R.id.etOtp)).getText().toString());
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
    }

    @Test
    public void resendWaitsForTheTimerAndTheNewOtpWorks() throws Exception {
        OtpActivity otp = otpScreen("9876543210");
        TextView resend = otp.findViewById(R.id.resendOtp);
        // Resend stays disabled while the countdown started with the screen is running.
        assertFalse(resend.isEnabled());
        // Moves the main looper's clock 31 seconds forward, past the countdown, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());

        resend.performClick();
        BankServer.await("the new OTP", () -> ShadowToast.showedToast("A new OTP has been sent to your mobile number"));
        // A successful resend disables the button again until its own countdown ends.
        assertFalse(resend.isEnabled());
        // The generation request sends the number as "91~" plus the number, unlike the submit
        // request, which joins them with no separator.
        assertEquals("91~9876543210", BankServer.lastRequest("otpGeneration").getJSONObject("request").getString("mobileNumber"));
        // After the resend the newly issued OTP is the one fetched and submitted, so it, not the
        // first one, must open the dashboard.
        assertEquals(DashboardActivity.class.getName(), submit(otp, sms("9876543210", "otp")).getComponent().getClassName());
    }

    @Test
    public void owedFeedbackComesFirstThenTheDashboard() throws Exception {
        // This number is the one set up on the server with feedback owed, so submitting the
        // correct OTP brings up the rating dialog first.
        OtpActivity otp = otpScreen("9123456780");
        ((EditText) otp.findViewById(R.id.etOtp)).setText(sms("9123456780", "otp"));
        otp.findViewById(R.id.tvSubmit).performClick();
        // The latest dialog counts as the feedback dialog only once it holds a rating bar.
        BankServer.await("the feedback dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar) != null);
        Dialog feedback = ShadowDialog.getLatestDialog();

        EditText comment = feedback.findViewById(R.id.etComment);
        comment.setText("no stars");
        feedback.findViewById(R.id.tvSubmit).performClick();
        // With a comment but no stars the dialog refuses locally: it shows a toast, stays open and
        // sends nothing to the bank.
        assertEquals("Please give your feedback rating", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());
        assertNull(BankServer.lastRequest("feedbacksubmitLater"));
        comment.setText("");
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(2);
        feedback.findViewById(R.id.tvSubmit).performClick();
        // With stars but an empty comment the dialog refuses locally again with a different
        // message.
        assertEquals("Please put comment in the description box", ShadowToast.getTextOfLatestToast());
        // A single space gets past the empty-comment check, so this time the request reaches the
        // bank, which refuses a rating of 2 with this comment.
        comment.setText(" ");
        feedback.findViewById(R.id.tvSubmit).performClick();
        BankServer.await("the bank's refusal", () -> ShadowToast.showedToast("Please tell us what went wrong"));
        Dialog again = ShadowDialog.getLatestDialog();
        // After the refusal a new dialog object is showing. Later taps must go to it, because the
        // first dialog is no longer the one on screen.
        assertTrue(again != feedback && again.isShowing());
        ((RatingBar) again.findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 with the same blank comment is accepted, and the dashboard follows.
        again.findViewById(R.id.tvSubmit).performClick();

        Intent dashboard = Session.nextStarted(otp, "the dashboard");
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals("Ravi Kumar", dashboard.getStringExtra("custName"));
        JSONObject sent = BankServer.lastRequest("feedbacksubmitLater");
        // The feedback request carries callId and rating as strings, and the server's recorded
        // response shows it succeeded.
        assertEquals("4711", sent.getJSONObject("request").getString("callId"));
        assertEquals("4", sent.getJSONObject("request").getString("rating"));
        assertTrue(sent.getJSONObject("response").getBoolean("success"));
    }
}
