/*
 * Covers Util's helpers. The first test runs the email and phone validators and the date
 * converters over valid, malformed and empty input. The second checks that the media-file paths
 * follow their naming pattern, that only the USER preferences are cleared, and that customtoast
 * styles its text. That last check relies on the ToastWithItsView shadow, which gives the toast a
 * view.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Util's validators, date helpers, media path, preference clearing and toast. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void validatorsAndDateHelpersFollowTheirRules() {
        String[] valid = {"a.b_c-1@mail.com", "a@mail.in", "a@mail.co.in"};
        // Accepted: a lowercase domain with a two- or three-letter ending, optionally followed by
        // a two-letter one. Rejected: no "@", no dot, a one- or four-letter part, an uppercase
        // letter, a space, or "com.in".
        String[] invalid = {"amail.com", "a@mail", "a@mail.c", "a@mail.info", "a@Mail.com", "a b@mail.com",
                "a@mail.com.in", "a@mail.c.ind"};
        for (String email : valid) assertTrue(email, Util.isValidEmail(email));
        for (String email : invalid) assertFalse(email, Util.isValidEmail(email));

        // true means "not a ten-digit phone number"
        assertFalse(Util.isInvalidPhoneNumber("9876543210"));
        assertTrue(Util.isInvalidPhoneNumber("987654321"));
        assertTrue(Util.isInvalidPhoneNumber("98765432ab"));

        // The date moves from year-first to day-first: 2024-03-05 is 5 March, so the result is
        // 05/03/2024.
        assertEquals("05/03/2024", Util.changeAnyDateFormat("2024-03-05", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals("", Util.changeAnyDateFormat("", "yyyy-MM-dd", "dd/MM/yyyy"));
        // The literal text "null" is treated like empty input.
        assertEquals("", Util.changeAnyDateFormat("null", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals("", Util.changeAnyDateFormat("2024-03-05", "yyyy-MM-dd", ""));
        // The output is the full day name, full month name, two-digit day and year.
        assertEquals("Tuesday, March 05, 2024", new Util().convertDateToDay("2024-03-05"));
        // Input that does not match the pattern gives "" instead of an exception.
        assertEquals("", Util.changeAnyDateFormat("05/03/2024", "yyyy-MM-dd", "dd/MM/yyyy"));
        assertEquals("", new Util().convertDateToDay("05/03/2024"));

        // True when the first date is on or before the second; an unparseable date gives false.
        assertTrue(Util.CheckDates("2024-03-05", "2024-03-05"));
        assertTrue(Util.CheckDates("2024-02-28", "2024-03-05"));
        assertFalse(Util.CheckDates("2024-03-06", "2024-03-05"));
        assertFalse(Util.CheckDates("05/03/2024", "2024-03-05"));
    }

    /** Robolectric's Toast.makeText leaves the toast without a view; Android's (targetSdk 29) inflates one. */
    @Implements(Toast.class)
    public static class ToastWithItsView extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            // The framework layout is looked up by name at runtime, and its message TextView is
            // filled, so customtoast can find and restyle android.R.id.message.
            View view = LayoutInflater.from(context).inflate(
                    Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
            return toast;
        }
    }

    @Test
    @Config(shadows = ToastWithItsView.class)
    public void mediaPathPreferencesAndToast() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Only a path is built, never a file; names carry a yyyyMMdd_HHmmss stamp and sit in the
        // public Pictures directory.
        File video = Util.getOutputMediaFile(true);
        File image = Util.getOutputMediaFile(false);
        assertEquals(pictures, video.getParentFile());
        assertTrue(video.getName(), video.getName().matches("VIDEO_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(image.getName(), image.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertFalse(video.exists());

        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences user = app.getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences other = app.getSharedPreferences("OTHER", Context.MODE_PRIVATE);
        user.edit().putString("token", "t").apply();
        other.edit().putString("kept", "k").apply();
        // Only the "USER" preferences file is emptied; "OTHER" keeps its value.
        Util.clearSharedPreferenceData(app);
        assertTrue(user.getAll().isEmpty());
        assertEquals("k", other.getString("kept", null));

        Util.customtoast(app, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        // The text size is 20 sp, which is 20 × scaledDensity in pixels, and the colour is opaque
        // black.
        assertEquals(20f * app.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
        assertEquals(0xFF000000, text.getCurrentTextColor());
    }
}
