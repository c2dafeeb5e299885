/*
 * Drives ChooseServicesActivity under Robolectric against BankServer. Each test resets the server
 * and reaches the screen through launch(). launch() runs SplashActivity until it finishes and
 * hands back the intent it starts next, and the screen is built from that intent. The tests cover
 * the service carousel and its label, the drawer links, the permission gate before login, EventBus
 * registration across the lifecycle and the downtime alert. AppCommonValues.appDowntimeMsg is
 * static and shared by all tests, so the after-hook blanks it.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.stream.IntStream;

/** Choosing a service. */
@RunWith(RobolectricTestRunner.class)
public class ChooseServicesActivityTest {

    @Before
    public void server() throws Exception {
        // Clears BankServer's state and request log, so one test's downtime, agent counts or
        // logged calls never reach the next test.
        BankServer.reset();
    }

    @After
    public void servicesUp() {
        // appDowntimeMsg is a static that outlives the activity; if it stayed set, the next test's
        // screen would open with the downtime alert.
        AppCommonValues.appDowntimeMsg = "";
    }

    /** Launches the app for the first time, allows its permissions as a user does, and returns the intent Splash opens this screen with. */
    static Intent launch() throws Exception {
        // Only create() is called, because the permission answer is fed in by hand below instead
        // of coming through the system prompt.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // Granting in the shadow application first makes later permission checks agree with the
        // all-granted result passed to Splash.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(SplashActivityTest.PERMISSIONS);
        // The results array has one GRANTED entry per permission, so its length always matches the
        // permission array.
        int[] granted = new int[SplashActivityTest.PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(200, SplashActivityTest.PERMISSIONS, granted);
        // Splash finishes only after the service list has arrived, so once isFinishing is true its
        // next intent is waiting on the shadow's started-activity queue.
        BankServer.await("the service list", () -> splash.get().isFinishing());
        // Returning the intent lets each test build ChooseServicesActivity with exactly the extras
        // Splash put into it.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void theCarouselShowsTheServicesAndTheLabelOpensLoginWithTheSelectedOne() throws Exception {
        Intent fromSplash = launch();
        ChooseServicesActivity screen = Robolectric.buildActivity(ChooseServicesActivity.class, fromSplash).setup().get();
        ViewPager pager = screen.findViewById(R.id.pagerMain);
        TextView label = screen.findViewById(R.id.tvServices);
        // Four pages, one for each service code checked against the log below; the wait that
        // follows also requires each image to match its page width.
        assertEquals(4, pager.getAdapter().getCount());
        // Glide puts each image in place of the 48 px placeholder, cropped to its page.
        BankServer.await("the service images", () -> pager.getChildCount() == 4 && IntStream.range(0, 4).allMatch(
                i -> pager.getChildAt(i).getWidth() > 48 && ((ImageView) pager.getChildAt(i)).getDrawable().getIntrinsicWidth() == pager.getChildAt(i).getWidth()));
        // The server logs every file request, so finding each /images/services/<code>.png path
        // proves that every page asked for its own image.
        String log = BankServer.call("GET", "/stub/log", null);
        for (String code : new String[] {"ACC", "ICC", "LON", "INV"}) {
            assertTrue(code, log.contains("\"kind\":\"file\",\"method\":\"GET\",\"path\":\"/images/services/" + code + ".png\""));
        }
        // The label follows the current page; page 0 is the accounts service.
        assertEquals("Savings and current accounts: balances, statements and updates", label.getText().toString());

        // The click only starts the drawer's slide; the drawer is not open until later frames.
        screen.findViewById(R.id.drawerMenu).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.dashboardDrawer);
        // Polls until the drawer reports open, advancing its slide once on every poll.
        BankServer.await("the drawer", () -> {
            drawer.computeScroll(); // as each drawn frame does while the drawer slides
            return drawer.isDrawerOpen(Gravity.LEFT);
        });
        screen.findViewById(R.id.ivBandwidthCheck).performClick();
        // The bandwidth icon inside the drawer starts CheckBandwidth.
        assertEquals(CheckBandwidth.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.ivLogout).performClick();
        // The logout prompt is a dialog with its own layout, so it is reached through ShadowDialog
        // and its tv_ok view. It is dismissed so that it does not sit over the clicks that follow.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).isShown());
        ShadowDialog.getLatestDialog().dismiss();

        // Switching to page 1 changes both the label text and the service code that a tap on the
        // label passes on.
        pager.setCurrentItem(1);
        assertEquals("Apply for a credit card or get help with your card", label.getText().toString());
        label.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The "callAgent" extra carries the selected page's code, so page 1 gives ICC.
        assertEquals("ICC", next.getStringExtra("callAgent"));
        assertTrue(screen.isFinishing());

        // A second screen is built from the same Splash intent; its back button starts
        // DashboardActivity and finishes the screen.
        ChooseServicesActivity again = Robolectric.buildActivity(ChooseServicesActivity.class, fromSplash).setup().get();
        again.findViewById(R.id.ivBack).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginOpensOnlyWithEveryPermissionAndAClosedScreenLeavesTheBus() throws Exception {
        ActivityController<ChooseServicesActivity> controller = Robolectric.buildActivity(ChooseServicesActivity.class, launch()).setup();
        ChooseServicesActivity screen = controller.get();
        // The order matters, because the request intent's extra is compared as a list.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
        // With RECORD_AUDIO denied, tapping the label starts the permission request instead of
        // login, and the request names all four permissions, not only the denied one.
        shadowOf((Application) RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.tvServices).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(Arrays.asList(asked), Arrays.asList(request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        // Cleared so that the null check below sees only what the result handler starts.
        shadowOf(screen).clearNextStartedActivities();
        int[] results = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // A single DENIED among the four results is enough for the screen to start nothing and
        // stay open.
        screen.onRequestPermissionsResult(200, asked, results);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());

        // The screen is registered on the default EventBus while it lives; destroying it through
        // the controller must unregister it.
        assertTrue(EventBus.getDefault().isRegistered(screen));
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void aDowntimeMessageShowsTheAlert() throws Exception {
        // Downtime is set before launch, so the message is in place by the time the screen is set
        // up. "holiday" selects the text asserted below.
        BankServer.call("POST", "/stub/state", "{\"downtime\":\"holiday\"}");
        Robolectric.buildActivity(ChooseServicesActivity.class, launch()).setup();
        assertEquals("Video banking is closed today for a public holiday. Please visit us on the next working day.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
