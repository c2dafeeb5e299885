package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jalvovik.indusindbank.BankServer;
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

import java.util.Arrays;

/** Job 1: the launch gate. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    @Before
    public void server() throws Exception {
        BankServer.start();
        BankServer.call("POST", "/stub/reset", null);
    }

    @Test
    public void allowingThePermissionsFetchesTheServicesAndOpensTheServiceScreen() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(Manifest.permission.CAMERA, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(200, PERMISSIONS, granted);

        BankServer.await("the service screen", () -> splash.get().isFinishing());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(ChooseServicesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppCommonValues.serviceCode.contains("ICC"));
        assertEquals("", AppCommonValues.appDowntimeMsg);
    }

    @Test
    public void aRootedDeviceGetsTheAlertInstead() throws Exception {
        ShadowBuild.setTags("test-keys");
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(SplashActivity.class).setup();
        BankServer.await("the root alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This device is rooted. You can't use this app.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
