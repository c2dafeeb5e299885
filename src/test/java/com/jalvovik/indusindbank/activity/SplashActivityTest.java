/*
 * Tests the launch screen: the permission request, the root check, the network check and the
 * services fetch that leads to the service-choice screen. Permissions are granted on the shadow
 * application before the result callback is called or before launch, as the system would do. The
 * offline case swaps the shadow ConnectivityManager's Wi-Fi and mobile info.
 * assertOneFetchAndOneServiceScreen checks for exactly one services request and one started
 * screen, so a launch that fetched twice or started the next screen twice fails.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The launch gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The permissions the launch screen asks for, with camera first. The same array is granted and
     * reported back in the result callback.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    @Before
    public void server() throws Exception {
        BankServer.reset();
    }

    @Test
    public void allowingThePermissionsFetchesTheServicesAndOpensTheServiceScreen() throws Exception {
        // Launches with nothing granted, so the screen must ask for permissions.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant must come before the callback, because the screen may check the granted
        // state again rather than trust the results array.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Calls the screen's result callback directly with every entry PERMISSION_GRANTED, as if
        // the user had allowed them all.
        splash.get().onRequestPermissionsResult(200, PERMISSIONS, granted);

        BankServer.await("the service screen", () -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ChooseServicesActivity.class.getName(), next.getComponent().getClassName());
        // After the fetch, the shared service codes hold the service list from the server and the
        // downtime message is empty.
        assertTrue(AppCommonValues.serviceCode.contains("ICC"));
        assertEquals("", AppCommonValues.appDowntimeMsg);
    }

    @Test
    public void aLaunchWithThePermissionsAlreadyGrantedFetchesTheServicesOnceAndOpensOneServiceScreen() throws Exception {
        // Granting before launch takes the path where no permission dialog is needed.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertOneFetchAndOneServiceScreen(splash);
    }

    @Test
    public void aRootedDeviceGetsTheAlertInstead() throws Exception {
        // Build.TAGS holding "test-keys" is a common sign of a rooted build, and the screen stops
        // at the alert.
        ShadowBuild.setTags("test-keys");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        BankServer.await("the root alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This device is rooted. You can't use this app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void withoutAConnectionTheDialogsTryAgainGoesOnOnceConnected() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Both Wi-Fi and mobile are reported disconnected, so the launch screen sees no
        // connection.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, mobile(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Try Again while still offline shows a toast and leaves the dialog up.
        dialog.findViewById(R.id.btnTryAgain).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Only the mobile network comes up; that is enough for Try Again to close the dialog and
        // go on.
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.btnTryAgain).performClick();
        assertFalse(dialog.isShowing());
        assertOneFetchAndOneServiceScreen(splash);
    }

    private static void assertOneFetchAndOneServiceScreen(SplashActivity splash) throws Exception {
        // Waits until the splash screen is finishing, which it does once it has started the next
        // screen.
        BankServer.await("the service screen", splash::isFinishing);
        // Exactly one services request: a launch that fetched from both onCreate and a later
        // callback would record two.
        assertEquals(1, BankServer.requests("services").size());
        assertEquals(ChooseServicesActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each intent, so a second non-null one would mean the
        // service screen was started twice.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * Builds NetworkInfo for the given type and state, and maps CONNECTED to the detailed
     * CONNECTED state and any other state to DISCONNECTED. The subtype is 0 and isAvailable is
     * true.
     */
    private static NetworkInfo mobile(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
    }
}
