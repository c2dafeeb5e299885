/*
 * Drives LoginActivity against BankServer. login() opens it with a "callAgent" service and waits
 * until the version check's progress dialog closes. submit() types a number, taps Login and
 * returns the screen started. Tests cover the update dialog, the OTP path and the country code
 * sent, server errors, unknown and blocked numbers, the local number checks shown in Snackbars,
 * and the credit-card path to BasicDetailsActivity. They also cover the About, Contact us, FAQ and
 * Offers links. otp and token are statics reset before each test.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check and logging in, with About, Contact us and FAQ from Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void server() throws Exception {
        BankServer.reset();
        AppCommonValues.otp = "";
        AppCommonValues.token = "";
    }

    /** LoginActivity as ChooseServicesActivity opens it, once the version check has answered. */
    static LoginActivity login(String service) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("callAgent", service)).setup().get();
        // The progress dialog shows while the version check runs, so once it closes the check has
        // answered, with success or error.
        BankServer.await("the version check", () -> !login.progressDialog.isShowing());
        return login;
    }

    /** Types the number, taps Login and returns the screen it opens. */
    static Intent submit(LoginActivity login, String number) throws InterruptedException {
        ((EditText) login.findViewById(R.id.mobNum)).setText(number);
        login.findViewById(R.id.btnSubmit).performClick();
        // The next screen starts only after the server answers the login, so it is waited for
        // rather than read at once.
        return Session.nextStarted(login, "the next screen");
    }

    @Test
    public void aNewerVersionAtTheServerBringsTheUpdateDialog() throws Exception {
        login("ACC");
        // With the default server version, the only dialog ever shown is the progress dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // With this latestVersion set, the second check answers with the update dialog.
        BankServer.call("POST", "/stub/state", "{\"latestVersion\": \"4.8\"}");
        login("ACC");
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update the app", shadowOf(update).getTitle().toString());
        assertTrue(update.isShowing());
    }

    @Test
    public void aCustomerLogsInToTheOtpScreen() throws Exception {
        Intent toOtp = submit(login("ACC"), "9876543210");
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        // The number is sent as the country code, "~" and the number, with 91 as the default code.
        assertEquals("91~9876543210", BankServer.lastRequest("login").getJSONObject("request").getString("mobileNumber"));
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        // The OTP screen shows the number without its code.
        assertEquals("9876543210", ((TextView) otp.findViewById(R.id.tvMobNum)).getText().toString());
    }

    @Test
    public void aServerErrorClosesTheWaitDialogs() throws Exception {
        // Both the version check and login are made to fail, so login() only returns if an error
        // also closes the progress dialog.
        BankServer.call("POST", "/stub/state", "{\"failing\": [\"version/a\", \"login\"]}");
        LoginActivity login = login("ACC");
        ((EditText) login.findViewById(R.id.mobNum)).setText("9876543210");
        login.findViewById(R.id.btnSubmit).performClick();
        // The progress dialog shows while login runs; an error closes it and starts no screen.
        assertTrue(login.progressDialog.isShowing());
        BankServer.await("the login's answer", () -> !login.progressDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unknownAndBlockedNumbersGetTheirDialogs() throws Exception {
        LoginActivity login = login("ACC");
        ((EditText) login.findViewById(R.id.mobNum)).setText("9555555555");
        login.findViewById(R.id.btnSubmit).performClick();
        // Waits until the newest dialog is no longer the progress dialog, which means the server's
        // answer has produced its alert.
        BankServer.await("the not-registered alert", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(login.getString(R.string.nonRegistered),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Cleared so the second wait cannot match the first number's alert.
        ShadowAlertDialog.reset();
        login = login("ACC");
        ((EditText) login.findViewById(R.id.mobNum)).setText("9988776655");
        login.findViewById(R.id.btnSubmit).performClick();
        BankServer.await("the c5block dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(login.getString(R.string.c5Block),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theNumberChecksStopTheLoginWithTheirMessages() throws Exception {
        LoginActivity login = login("ACC");
        // Each case pairs an input with its Snackbar text; "98" has only two digits.
        String[][] cases = {{"", "Please enter your Mobile number ."}, {"98", "Mobile No. must be minimum 3 digits"},
                {"0987654321", "Mobile number shouldn't starts with 0"}};
        for (String[] c : cases) {
            ((EditText) login.findViewById(R.id.mobNum)).setText(c[0]);
            login.findViewById(R.id.btnSubmit).performClick();
            awaitSnackbar(login, c[1]);
        }
        EditText number = login.findViewById(R.id.mobNum);
        // A leading 0 is dropped as it is typed and an error is set on the field, before any
        // submit.
        number.setText("0");
        assertEquals("", number.getText().toString());
        assertEquals("Mobile number should not starts with 0", number.getError().toString());
        // None of these checks let a login request reach the server.
        assertNull(BankServer.lastRequest("login"));
    }

    @Test
    public void theCountryCodePickerSetsTheCodeSent() throws Exception {
        LoginActivity login = login("ACC");
        login.findViewById(R.id.mobCode).performClick();
        // The picker is a dialog holding its own RecyclerView of codes.
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView list = picker.findViewById(R.id.rvCountryCode);
        // Scrolling brings the row near position 9 into view; the row is then found by its text,
        // once it has been laid out.
        list.scrollToPosition(9);
        BankServer.await("the row of the United Kingdom", () -> row(list, "United Kingdom(+44)") != null);
        row(list, "United Kingdom(+44)").performClick();
        assertFalse(picker.isShowing());
        assertEquals("44", ((EditText) login.findViewById(R.id.mobCode)).getText().toString());

        assertEquals(OtpActivity.class.getName(), submit(login, "7700900123").getComponent().getClassName());
        // The chosen code replaces 91 in the number that is sent.
        assertEquals("44~7700900123", BankServer.lastRequest("login").getJSONObject("request").getString("mobileNumber"));
    }

    @Test
    public void withTheCreditCardServiceCardHoldersGetTheOtpAndOthersTheDetailsForm() throws Exception {
        // With ICC, a card holder's number goes on to OTP and any other number to
        // BasicDetailsActivity. Both go through checkCustomerCreditCard and never through the
        // login endpoint.
        assertEquals(OtpActivity.class.getName(), submit(login("ICC"), "9876543210").getComponent().getClassName());
        assertEquals(BasicDetailsActivity.class.getName(), submit(login("ICC"), "9123456780").getComponent().getClassName());
        assertEquals("91~9123456780", BankServer.lastRequest("checkCustomerCreditCard").getJSONObject("request").getString("mobileNumber"));
        assertNull(BankServer.lastRequest("login"));
    }

    @Test
    public void aboutContactUsFaqAndOffersOpenFromLogin() throws Exception {
        LoginActivity login = login("ACC");
        login.findViewById(R.id.tvAbout).performClick();
        Intent about = shadowOf(login).getNextStartedActivity();
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals(login.getString(R.string.about_text), ((TextView) aboutScreen.findViewById(R.id.tvAbout)).getText().toString());

        login.findViewById(R.id.tvContactUs).performClick();
        Contact_us contact = Robolectric.buildActivity(Contact_us.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) contact.findViewById(R.id.tvContact)).getText().toString().contains("1800 000 0000"));

        login.findViewById(R.id.tvFaqs).performClick();
        assertEquals(FAQActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvOffers).performClick();
        // Offers starts no screen and only shows the no-offers toast.
        assertEquals(login.getString(R.string.no_offers), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a Snackbar with the text, then blanks it so that the next one is told apart. */
    static void awaitSnackbar(android.app.Activity activity, String text) throws InterruptedException {
        // A one-element array lets the lambda keep the view it found for the blanking below.
        TextView[] shown = new TextView[1];
        // Each poll searches for the current snackbar text view and compares its text; while none
        // exists the comparison is against null and fails.
        BankServer.await("the message " + text, () -> text.equals((shown[0] = snackbar(activity.getWindow().getDecorView(), null)) == null ? null : shown[0].getText().toString()));
        // Blanked so the next case cannot be satisfied by this old Snackbar.
        shown[0].setText("");
    }

    /**
     * A depth-first walk that returns the last snackbar_text view in tree order, so the most
     * recently added Snackbar wins when several are present.
     */
    private static TextView snackbar(View view, TextView last) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            last = (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = snackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows already laid out are searched, so this returns null until the wanted row
            // is on screen.
            TextView row = list.getChildAt(i).findViewById(R.id.tvPhoneCode);
            if (row != null && text.equals(row.getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
