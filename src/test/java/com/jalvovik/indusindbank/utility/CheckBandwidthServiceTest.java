/*
 * Runs CheckBandwidthService against the local BankServer in three ways: as the login submit
 * starts it, pointed at a file the server lacks, and through its handler with chosen speeds.
 * checkBandWidthComplete and speedFlag are static fields shared between the service and the tests.
 * The tests poll checkBandWidthComplete until the background download ends. CheckBandwidthTest
 * supplies helpers that build measurements, read their kilobits field and count server downloads.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.activity.CheckBandwidthTest;
import com.jalvovik.indusindbank.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The background bandwidth check the Login submit starts, and its speedFlag rule. */
@RunWith(RobolectricTestRunner.class)
public class CheckBandwidthServiceTest {

    @Before
    public void server() throws Exception {
        // Without the reset, a completed flag left from an earlier test would let await return at
        // once.
        BankServer.reset();
        CheckBandwidthService.checkBandWidthComplete = 0;
        CheckBandwidthService.speedFlag = false;
    }

    /** Starts the service with the intent the Login submit sends, and runs it to its end. */
    private static CheckBandwidthService startedByLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("callAgent", "ACC")).setup().get();
        ((EditText) login.findViewById(R.id.mobNum)).setText("9876543210");
        login.findViewById(R.id.btnSubmit).performClick();
        Intent started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckBandwidthService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so the captured intent is fed to buildService
        // and onStartCommand is run with flags 0 and startId 1.
        ServiceController<CheckBandwidthService> service = Robolectric.buildService(CheckBandwidthService.class, started).create().startCommand(0, 1);
        assertTrue(ShadowToast.showedToast("We are checking connection speed..."));
        // The download runs on another thread; await polls until the service marks the check
        // complete.
        BankServer.await("the background check", () -> CheckBandwidthService.checkBandWidthComplete == 1);
        return service.get();
    }

    @Test
    public void theLoginSubmitStartsACheckOfItsOwnFileThatSetsSpeedFlag() throws Exception {
        CheckBandwidthService service = startedByLogin();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue("a speed was measured while the file came in", service.flagspeed > 0);
        // speedFlag must follow the "over 100" rule applied to the measured flagspeed.
        assertEquals(service.flagspeed > 100, CheckBandwidthService.speedFlag);
        // Exactly one request for the fixed file shows the service fetched it once.
        assertEquals(1, CheckBandwidthTest.downloads("/BankWeb/images/serviceicon/5mb.jpg"));
    }

    @Test
    public void aFailedDownloadEndsTheCheck() throws Exception {
        ServiceController<CheckBandwidthService> controller = Robolectric.buildService(CheckBandwidthService.class);
        // url is set before create(), so the service fetches a path the server lacks; that failure
        // still marks the check complete, leaves speedFlag false and stops the service.
        controller.get().url = BankServer.start() + "/BankWeb/images/serviceicon/missing.jpg";
        controller.create();
        BankServer.await("the end of the check", () -> CheckBandwidthService.checkBandWidthComplete == 1);
        assertFalse(CheckBandwidthService.speedFlag);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void theSpeedIsKilobitsPerSecondInAnyLocaleAndSpeedFlagMeansOver100() throws Exception {
        // The login path runs under a German default locale, where the decimal separator is a
        // comma, so a locale-dependent conversion would change the result.
        CheckBandwidthService service = CheckBandwidthTest.inGermanLocale(CheckBandwidthServiceTest::startedByLogin);

        Object measured = CheckBandwidthTest.calculate(service, 300, 30000);
        // The expected value fits 30000 bytes in 300 ms: 240000 bits in 0.3 s is 800000 bits/s,
        // and 800000 / 1024 = 781.25.
        assertEquals(781.25, CheckBandwidthTest.kilobits(measured).getDouble(measured), 1e-9);
        service.handler.handleMessage(Message.obtain(service.handler, 0, measured));
        assertEquals(781.25f, service.flagspeed, 0f);

        // 100 gives false and 100.5 gives true, so the rule is strictly greater than 100 on the
        // unrounded value.
        double[] speeds = {0, 100, 100.5, 101, 350, 450, 600};
        boolean[] flags = {false, false, true, true, true, true, true};
        for (int i = 0; i < speeds.length; i++) {
            Object info = CheckBandwidthTest.speedInfo(CheckBandwidthService.class, speeds[i]);
            service.handler.handleMessage(Message.obtain(service.handler, 0, info));
            // Each value goes through what 0 and then what 2 before speedFlag is read.
            service.handler.handleMessage(Message.obtain(service.handler, 2, info));
            assertEquals(speeds[i] + " kbps", flags[i], CheckBandwidthService.speedFlag);
        }
    }
}
