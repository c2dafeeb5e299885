/*
 * Tests the bandwidth screen end to end against the test file on the server, and tests its speed
 * rating in isolation. untilVerdict is the shared check that the displayed speed, the gauge and
 * the verdict text agree. The reflective helpers reach the screen's private calculate and
 * SpeedInfo, so exact speeds can be fed straight into its handler. The public static helpers take
 * the owning object or class, so tests of other classes with the same members can reuse them.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.widget.TextView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The bandwidth check screen, and the rules it rates a speed by. */
@RunWith(RobolectricTestRunner.class)
public class CheckBandwidthTest {

    /**
     * The four verdicts, one per speed band; each begins with "The quality" or "Bandwidth", which
     * untilVerdict uses to tell a verdict apart from the waiting and failure messages.
     */
    static final String POOR = "The quality of your connection seems to be very poor. Please use alternative connection for better call quality";
    static final String DECENT = "The quality of your connection is decent enough to initiate the call";
    static final String DISRUPTED = "Bandwidth seems decent enough to make a video call. There may be occasional disruptions.";
    static final String EXCELLENT = "The quality of your connection is excellent to initiate the call";

    @Before
    public void server() throws Exception {
        BankServer.reset();
    }

    /** How often the stand-in served the file at this path. */
    public static int downloads(String path) throws Exception {
        // Counts how often the exact JSON fragment for a file GET of this path occurs in the raw
        // log text. Splitting with limit -1 keeps trailing empty pieces, so n occurrences always
        // give n + 1 pieces. The count depends on the server writing kind, method and path in that
        // order with no spaces.
        return BankServer.call("GET", "/stub/log", null).split("\"kind\":\"file\",\"method\":\"GET\",\"path\":\"" + path + "\"", -1).length - 1;
    }

    /** Runs the looper until the screen shows a verdict, then checks that speed text, gauge and verdict agree. */
    private static void untilVerdict(CheckBandwidth screen) throws InterruptedException {
        TextView speed = screen.findViewById(R.id.tv_bandwidthspeed), message = screen.findViewById(R.id.tv_message);
        BankServer.await("the verdict", () -> message.getText().toString().matches("(The quality|Bandwidth).*"));
        float gauge = screen.speedView.getSpeed();
        assertTrue("a speed was measured while the file came in", gauge > 0);
        // The expected text uses Java's own float-to-string conversion, which always writes a dot;
        // for example, 781.25f gives "781.25".
        assertEquals("Current Speed: " + gauge + " kbps", speed.getText().toString());
        // Bands: up to 100 is poor, 501 and up is excellent, above 100 up to 300 is disrupted, and
        // everything between is decent, so 100.5 is disrupted and 500.9 is decent.
        assertEquals(gauge <= 100 ? POOR : gauge >= 501 ? EXCELLENT : gauge <= 300 ? DISRUPTED : DECENT,
                message.getText().toString());
    }

    @Test
    public void theCheckMeasuresTheTestFileRetestsAndNoticesTheNetworkGoing() throws Exception {
        CheckBandwidth screen = Robolectric.buildActivity(CheckBandwidth.class).setup().get();
        TextView speed = screen.findViewById(R.id.tv_bandwidthspeed), message = screen.findViewById(R.id.tv_message);
        untilVerdict(screen);

        screen.findViewById(R.id.bt_retest).performClick();
        // These are read straight after the click, before the looper runs, so the reset state is
        // seen before a new download starts.
        assertEquals("Checking bandwidth / Please wait... / 0.0", speed.getText() + " / " + message.getText() + " / " + screen.speedView.getSpeed());
        untilVerdict(screen);
        // Two downloads: the first check and the retest.
        assertEquals(2, downloads("/IndusindWeb/images/serviceicon/5mb.jpg"));

        // A null active network plus the connectivity broadcast makes the screen see the network
        // as gone.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        BankServer.await("the no-network message", () -> speed.getText().toString().equals("* No internet available"));
        assertEquals("Unable to check bandwidth / 0.0", message.getText() + " / " + screen.speedView.getSpeed());
    }

    @Test
    public void aFailedDownloadShowsTheFailure() throws Exception {
        ActivityController<CheckBandwidth> controller = Robolectric.buildActivity(CheckBandwidth.class);
        // The URL is set on the built but not yet created activity, so creation already uses the
        // missing file; setup then runs create, start and resume.
        controller.get().testFileUrl = BankServer.start() + "/IndusindWeb/images/serviceicon/missing.jpg";
        TextView message = controller.setup().get().findViewById(R.id.tv_message);
        BankServer.await("the failure", () -> message.getText().toString().equals("Unable to check bandwidth"));
    }

    private static <T extends AccessibleObject> T open(T member) {
        // Makes private members callable from the test.
        member.setAccessible(true);
        return member;
    }

    /** What the worker sends for this many bytes in this many ms: the screen's (or service's) own calculate. */
    public static Object calculate(Object owner, long millis, long bytes) throws Exception {
        // The method is looked up on the object's runtime class with two long parameters, the time
        // in ms first and the byte count second.
        return open(owner.getClass().getDeclaredMethod("calculate", long.class, long.class)).invoke(owner, millis, bytes);
    }

    /** A SpeedInfo of the screen (or service) holding this speed. */
    public static Object speedInfo(Class<?> owner, double kilobits) throws Exception {
        // The nested class is found by its binary name, for example CheckBandwidth$SpeedInfo, and
        // built through its no-argument constructor.
        Object info = open(Class.forName(owner.getName() + "$SpeedInfo").getDeclaredConstructor()).newInstance();
        kilobits(info).setDouble(info, kilobits);
        return info;
    }

    public static Field kilobits(Object info) throws Exception {
        // getField finds only a public field.
        return open(info.getClass().getField("kilobits"));
    }

    /** What make gives while the default locale is German, which writes a comma for the decimal separator. */
    public static <T> T inGermanLocale(Callable<T> make) throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            return make.call();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theSpeedIsKilobitsPerSecondInAnyLocaleAndTheVerdictFollowsItsBand() throws Exception {
        // The first check runs while German is the default locale, and untilVerdict expects the
        // dot form, so a speed formatted by locale would fail here.
        CheckBandwidth screen = inGermanLocale(() -> {
            CheckBandwidth made = Robolectric.buildActivity(CheckBandwidth.class).setup().get();
            untilVerdict(made);
            return made;
        });
        TextView speed = screen.findViewById(R.id.tv_bandwidthspeed), message = screen.findViewById(R.id.tv_message);

        // 30,000 bytes in 300 ms: 100,000 bytes a second, 781.25 kbps.
        Object measured = calculate(screen, 300, 30000);
        // 781.25 is 800,000 bits a second divided by 1024, so these kilobits are 1024 bits each.
        assertEquals(781.25, kilobits(measured).getDouble(measured), 1e-9);
        // Calling handleMessage directly delivers the message at once, without the looper.
        screen.handler.handleMessage(Message.obtain(screen.handler, 0, measured));
        assertEquals("Current Speed: 781.25 kbps / 781.25", speed.getText() + " / " + screen.speedView.getSpeed());

        // The speeds sit on both sides of each band edge: 100 and 100.5, 300 and 300.5, 500 and
        // 501.
        double[] speeds = {0, 100, 100.5, 300, 300.5, 400, 500, 501, 2000};
        String[] verdicts = {POOR, POOR, DISRUPTED, DISRUPTED, DECENT, DECENT, DECENT, EXCELLENT, EXCELLENT};
        for (int i = 0; i < speeds.length; i++) {
            Object info = speedInfo(CheckBandwidth.class, speeds[i]);
            screen.handler.handleMessage(Message.obtain(screen.handler, 0, info)); // a status update
            screen.handler.handleMessage(Message.obtain(screen.handler, 2, info)); // the end
            assertEquals(speeds[i] + " kbps", verdicts[i], message.getText().toString());
        }
    }
}
