/*
 * Drives one end-to-end pass through the real app screens inside a single JUnit test. start walks
 * the flow in order. Each screen is reached by waiting, through Session.nextStarted, for the
 * previous activity to start the next one; open then rebuilds it from that intent and show reports
 * it. BankServer supplies the server URL and the OTP it sent, so the server must be running before
 * the first activity is built.
 */
package com.jalvovik.indusindbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvovik.indusindbank.activity.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start (README): launches the app under Robolectric as Android launches it, against the bank
 * server stand-in, and follows its own flow: the splash asks its permissions, the user allows them,
 * the services show, the first service is chosen, the customer logs in with the OTP the stand-in
 * sent, and the dashboard opens. Each screen reached is printed with its visible texts and, where
 * Robolectric's native graphics draw (x86_64), saved as target/screens/N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Counts the screens shown, starting from 1, and numbers the screenshot files so they sort in
     * the order the screens were reached.
     */
    private int screens;

    @Test
    public void start() throws Exception {
        // Starting the server first sets the base URL property before any activity is built.
        System.out.println("bank server: " + BankServer.start());
        Activity splash = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("asks for " + Arrays.toString(asked) + ": allowed");
        // Robolectric does not answer a permission request by itself, so the test grants the
        // permissions in the shadow application and then delivers the result callback by hand,
        // with every entry marked granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(200, asked, granted);

        Intent toServices = Session.nextStarted(splash, "the service screen");
        // Intents without a component are skipped, and the loop waits until an explicit intent
        // naming the next activity comes out.
        while (toServices.getComponent() == null) {
            toServices = Session.nextStarted(splash, "the service screen");
        }
        Activity services = show(open(toServices));
        services.findViewById(R.id.tvServices).performClick();
        Activity login = show(open(Session.nextStarted(services, "the login screen")));
        ((EditText) login.findViewById(R.id.mobNum)).setText("9876543210");
        System.out.println("types 9876543210 and taps Submit");
        login.findViewById(R.id.btnSubmit).performClick();
        Intent next = Session.nextStarted(login, "the OTP screen");
        // Intents for classes whose names end in Service are passed over, so that only the next
        // activity is opened.
        while (next.getComponent().getClassName().endsWith("Service")) {
            next = Session.nextStarted(login, "the OTP screen");
        }
        Activity otp = show(open(next));
        String sent = new JSONObject(BankServer.call("GET", "/stub/otp?mobile=919876543210", null)).getString("sms");
        System.out.println("SMS: " + sent);
        ((EditText) otp.findViewById(R.id.etOtp)).setText(sent.replaceAll("\\D*(\\d{6}).*", "$1"));
        otp.findViewById(R.id.tvSubmit).performClick();
        show(open(Session.nextStarted(otp, "the dashboard")));
    }

    private Activity open(Intent intent) throws Exception {
        // The activity class comes from the intent's component name, so open accepts only explicit
        // intents.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // With a condition that is already true, this call only pauses the choreographer. The loop
        // after it gives the screen 2 s of looper time (20 steps of 100 ms) and 1 s of real time,
        // so background replies can post back.
        BankServer.await("the screen to settle", () -> true);
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return activity;
    }

    private Activity show(Activity activity) throws Exception {
        screens++;
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== screen " + screens + ": " + activity.getClass().getSimpleName() + " " + texts);
        // Screens are drawn only on amd64; elsewhere the texts are printed and no file is written.
        if (!"amd64".equals(System.getProperty("os.arch"))) {
            System.out.println("   (no screenshot: Robolectric's native graphics are for x86_64 only)");
            return activity;
        }
        // Measuring and laying out at exactly 720 by 1280 pixels gives every screenshot the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + file);
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so children of a hidden parent are
        // never listed even when they are visible themselves; EditText is a TextView, so typed
        // text is listed too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
