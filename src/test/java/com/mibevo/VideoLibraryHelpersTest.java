/*
 * Robolectric tests for the video library's helper classes that need no native code. They cover
 * the battery and location readers built from the application,
 * LmiSchedulerKt.runOnMainThreadBlocking from a worker thread and from the main thread, the asset
 * copy done by prepareBnbResources, and the value equality of ChatMessage and EndpointStats. Each
 * test builds its own objects from the app field. Only the asset test swaps in the
 * DirectChildrenAssets shadow, through @Config, so that AssetManager.list returns a path's direct
 * children.
 */
package com.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.jalvovik.indusindbank.BankServer;
import com.mibevo.LmiDeviceManager.LmiLocationManager;
import com.mibevo.LmiOs.LmiBattery;
import com.mibevo.LmiUi.LmiSchedulerKt;
import com.mibevo.MibevoClient.Endpoint.ChatMessage;
import com.mibevo.MibevoClient.Stats.EndpointStats;
import com.mibevo.MibevoClient.Stats.UserStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

/** The video library's helpers that run without its native code. */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryHelpersTest {

    /**
     * Robolectric's application for the running test. JUnit makes a new test instance per method
     * and Robolectric resets the application, so sticky broadcasts and granted permissions never
     * carry from one test to the next.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryAndLocationReadTheDevice() {
        // Built before any ACTION_BATTERY_CHANGED broadcast exists, so the state checked here is
        // the one read with no sticky battery intent at all.
        LmiBattery none = new LmiBattery(app, 0);
        assertFalse(none.isMonitoringEnabled());
        assertEquals(2, none.getState());
        // The sticky broadcast is there for objects made later. The next LmiBattery reads level 45
        // of scale 100 as 0.45, and unplugged (EXTRA_PLUGGED 0) gives state 1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        LmiBattery onBattery = new LmiBattery(app, 0);
        assertEquals(1, onBattery.getState());
        assertEquals(0.45, onBattery.getLevel(), 1e-9);
        // Sent after onBattery was built, yet its readings change to state 0 and level 90/100 =
        // 0.9. So getState and getLevel follow broadcasts that arrive later, not only what the
        // constructor saw.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(0, onBattery.getState()); // the charger, plugged in after it was made
        assertEquals(0.9, onBattery.getLevel(), 1e-9);

        // Started before ACCESS_COARSE_LOCATION is granted, so it must still read 0,0 after the
        // fix below reaches the granted one.
        LmiLocationManager withoutPermission = new LmiLocationManager(app);
        withoutPermission.startUpdates();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LmiLocationManager located = new LmiLocationManager(app);
        located.startUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        fix.setAltitude(14);
        fix.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands the fix to its registered listeners. Idling the main
        // looper then runs anything posted there before the reads.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19.07, located.getLatitude(), 1e-9);
        assertEquals(72.87, located.getLongitude(), 1e-9);
        assertEquals(14, located.getAltitude(), 1e-9);
        // The reader started without permission saw no fix, so its coordinates keep their 0.0
        // start.
        assertEquals(0.0, withoutPermission.getLatitude(), 0);
        assertEquals(0.0, withoutPermission.getLongitude(), 0);
    }

    @Test
    public void runOnMainThreadBlockingRunsOnTheMainThreadAndWaits() throws Exception {
        // The holders carry results from the worker thread back to the test thread, which reads
        // them only after the worker has ended.
        AtomicReference<Thread> ranOn = new AtomicReference<>(), seenOnReturn = new AtomicReference<>();
        AtomicReference<Exception> thrown = new AtomicReference<>();
        // The worker is not the main looper's thread, so the call has to run the runnable on the
        // main thread. Copying ranOn into seenOnReturn right after the call shows whether it had
        // already run by the time the call returned.
        Thread worker = new Thread(() -> {
            LmiSchedulerKt.runOnMainThreadBlocking(() -> ranOn.set(Thread.currentThread()));
            seenOnReturn.set(ranOn.get());
            try {
                // A runnable that throws reaches the caller as an ExecutionException whose cause
                // is the IllegalStateException, as checked below.
                LmiSchedulerKt.runOnMainThreadBlocking(() -> { throw new IllegalStateException("boom"); });
            } catch (Exception e) {
                thrown.set(e);
            }
        });
        worker.start();
        BankServer.await("the worker", () -> !worker.isAlive());
        // Equal to the main looper's thread only if the runnable ran there and had finished before
        // runOnMainThreadBlocking returned to the worker.
        assertSame(Looper.getMainLooper().getThread(), seenOnReturn.get());
        assertTrue(thrown.get() instanceof ExecutionException);
        assertTrue(thrown.get().getCause() instanceof IllegalStateException);

        // On the main thread it runs at once.
        ranOn.set(null);
        LmiSchedulerKt.runOnMainThreadBlocking(() -> ranOn.set(Thread.currentThread()));
        // The test itself runs on Robolectric's main thread, so the runnable runs inline on the
        // caller's thread.
        assertSame(Thread.currentThread(), ranOn.get());
    }

    /**
     * Robolectric 4.18.1 lists every file below a path by its relative path ("effects/x/README.txt");
     * Android's AssetManager.list gives the path's direct children ("effects"), as copyRecursive expects.
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class DirectChildrenAssets extends ShadowArscAssetManager14 {
        /**
         * The AssetManager this shadow stands for, filled in by Robolectric.
         */
        @RealObject AssetManager assets;

        @Implementation
        protected String[] list(String path) throws IOException {
            // @Direct on Lister makes the reflector call Robolectric's own list and bypass this
            // override; without it, the call would come back here endlessly.
            String[] below = reflector(Lister.class, assets).list(path);
            // Keeps the first path segment of each entry and drops repeats. For example,
            // "effects/x/README.txt" and "effects/y/README.txt" both become one "effects". A null
            // listing stays null.
            return below == null ? null : Arrays.stream(below).map(p -> p.split("/")[0]).distinct().toArray(String[]::new);
        }

        @ForType(AssetManager.class)
        interface Lister {
            @Direct
            String[] list(String path) throws IOException;
        }
    }

    @Test
    @Config(shadows = DirectChildrenAssets.class)
    public void prepareBnbResourcesCopiesTheAssetTree() throws Exception {
        // A file left from an earlier copy in the target directory. prepareBnbResources must
        // delete it, which assertFalse(stale.exists()) checks.
        File stale = new File(app.getFilesDir(), "mibevo/bnb-resources/stale.txt");
        stale.getParentFile().mkdirs();
        Files.writeString(stale.toPath(), "old");

        BnbResources resources = BanubaHelpersKt.prepareBnbResources(app);
        assertNotNull(resources);
        assertEquals(new File(app.getFilesDir(), "mibevo/bnb-resources"), resources.getRoot());
        assertFalse(stale.exists());
        // For each effect directory, README.txt must match the asset at the same relative path
        // under mibevo/bnb-resources. That shows the copy keeps the asset tree's layout.
        for (File effect : new File[]{resources.getBackgroundBlurEffect(), resources.getVirtualBackgroundEffect()}) {
            String asset = "mibevo/bnb-resources/effects/" + effect.getName() + "/README.txt";
            try (InputStream in = app.getAssets().open(asset)) {
                assertEquals(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                        Files.readString(new File(effect, "README.txt").toPath()));
            }
        }
    }

    @Test
    public void chatMessageAndEndpointStatsCompareByValue() {
        // Equality compares fields, not identity. Equal body and id make the two equal, changing
        // type alone breaks that, and equals(null) is false.
        ChatMessage a = new ChatMessage(), b = new ChatMessage();
        a.body = b.body = "hi";
        a.id = b.id = 7;
        assertEquals(a, b);
        b.type = ChatMessage.ChatMessageType.MIBEVO_CHATMESSAGETYPE_PrivateChat;
        assertNotEquals(a, b);
        assertFalse(a.equals(null));

        EndpointStats s = new EndpointStats(), t = new EndpointStats();
        s.osName = t.osName = "Android";
        s.bytesSentUdp = t.bytesSentUdp = 1024;
        assertEquals(s, t);
        // userStats already holds a list in a fresh EndpointStats, and it takes part in equality.
        // One added entry makes the two unequal, and a fresh UserStats on each side makes them
        // equal again.
        s.userStats.add(new UserStats());
        assertNotEquals(s, t);
        t.userStats.add(new UserStats());
        assertEquals(s, t);
        // A single differing field, processorSpeed, is enough to break equality.
        t.processorSpeed = 2400;
        assertNotEquals(s, t);
        assertFalse(s.equals(null));
    }
}
