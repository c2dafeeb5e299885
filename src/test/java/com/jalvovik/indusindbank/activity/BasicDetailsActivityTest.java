/*
 * Tests the registration screen both through the app flow and by building it directly. Each test
 * starts from a reset server and cleared static login values. Submissions go through fill, and
 * outcomes are checked in the server's request log as well as on the screen.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registering in BasicDetailsActivity. */
@RunWith(RobolectricTestRunner.class)
public class BasicDetailsActivityTest {

    @Before
    public void server() throws Exception {
        // The assertNull at the end of the refusal test relies on the reset leaving no earlier
        // registration in the log; the static otp and token are cleared so values from an earlier
        // test cannot carry over.
        BankServer.reset();
        AppCommonValues.otp = "";
        AppCommonValues.token = "";
    }

    /**
     * Submit is tapped only after all three fields are set, so each call is one complete
     * submission attempt.
     */
    private static void fill(BasicDetailsActivity details, String name, String number, String email) {
        ((EditText) details.findViewById(R.id.etName)).setText(name);
        ((EditText) details.findViewById(R.id.etMobNum)).setText(number);
        ((EditText) details.findViewById(R.id.etEmail)).setText(email);
        details.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void aNewCustomerRegistersAndGetsTheOtpScreen() throws Exception {
        // An unregistered number submitted on the login screen leads here, and the test expects
        // this screen to open with that number already filled in.
        Intent toDetails = LoginActivityTest.submit(LoginActivityTest.login("ICC"), "9555555555");
        BasicDetailsActivity details = Robolectric.buildActivity(BasicDetailsActivity.class, toDetails).setup().get();
        assertEquals("9555555555", ((EditText) details.findViewById(R.id.etMobNum)).getText().toString());
        fill(details, "Neha Rao", "9555555555", "neha.rao@example.com");

        Intent toOtp = Session.nextStarted(details, "the OTP screen");
        assertEquals(OtpActivity.class.getName(), toOtp.getComponent().getClassName());
        JSONObject registration = BankServer.lastRequest("registration");
        assertTrue(registration.getJSONObject("response").getBoolean("success"));
        // The server receives the number as the country code, a tilde, then the number, while the
        // OTP screen shows it bare.
        assertEquals("91~9555555555", registration.getJSONObject("request").getString("mobileNumber"));
        assertEquals("Neha Rao", registration.getJSONObject("request").getString("name"));
        assertEquals("neha.rao@example.com", registration.getJSONObject("request").getString("emailId"));
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, toOtp).setup().get();
        assertEquals("9555555555", ((TextView) otp.findViewById(R.id.tvMobNum)).getText().toString());
    }

    @Test
    public void blankFieldsAShortNumberAndABadEmailAreRefused() throws Exception {
        // Building the screen directly with the two extras, the bare number and the number with
        // its code, skips the login step.
        BasicDetailsActivity details = Robolectric.buildActivity(BasicDetailsActivity.class, new Intent()
                .putExtra("mob_num", "9555555555").putExtra("mob_num_with_code", "91~9555555555")).setup().get();
        // Each row holds the name, number, email and expected snackbar text; "95" has two digits
        // and falls under the three-digit minimum.
        String[][] cases = {{"", "9555555555", "neha@example.com", "Please fill all blank field ."},
                {"Neha", "", "neha@example.com", "Please fill all blank field ."},
                {"Neha", "95", "neha@example.com", "Mobile No. must be minimum 3 digits"},
                {"Neha", "9555555555", "neha@example", "Please enter valid email address."}};
        // The same screen is reused for all rows, so each refusal must leave it ready for the next
        // attempt.
        for (String[] c : cases) {
            fill(details, c[0], c[1], c[2]);
            LoginActivityTest.awaitSnackbar(details, c[3]);
        }
        // None of the refused submissions may reach the server.
        assertNull(BankServer.lastRequest("registration"));
    }

    @Test
    public void validEmails() {
        // These cases fix the accepted shapes: lowercase domains, two- or three-letter endings,
        // and co.in but not com.in; uppercase domains, spaces, a missing @ and a missing ending
        // are refused.
        assertTrue(Util.isValidEmail("neha.rao@example.com"));
        assertTrue(Util.isValidEmail("neha_rao-1@mail.co.in"));
        assertTrue(Util.isValidEmail("neha@mail.in"));
        assertFalse(Util.isValidEmail("neha.example.com"));
        assertFalse(Util.isValidEmail("neha@example"));
        assertFalse(Util.isValidEmail("neha@Example.com"));
        assertFalse(Util.isValidEmail("neha@example.c"));
        assertFalse(Util.isValidEmail("neha@example.info"));
        assertFalse(Util.isValidEmail("neha rao@example.com"));
        assertFalse(Util.isValidEmail("neha@mail.com.in"));
    }
}
