/*
 * Answers one yes-or-no question through isDeviceNotRooted, which combines two checks. The
 * build-tag check runs first, and the file scan runs only when that check finds nothing.
 */
package com.jalvovik.indusindbank.utility;

import android.os.Build;

import java.io.File;

/**
 * Looks for signs that the device is rooted: a build signed with test keys, or an su binary or
 * Superuser.apk in the usual Android places.
 */
public class RootUtil {

    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
    };

    /**
     * True when the device shows no sign of root; every caller goes on only then. False means a
     * sign of root was found.
     */
    public static boolean isDeviceNotRooted() {
        return !(hasTestKeys() || hasRootFiles());
    }

    private static boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // The null check keeps a missing tag string from throwing, and a missing tag string counts
        // as no sign of root.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private static boolean hasRootFiles() {
        for (String path : ROOT_PATHS) {
            // Only existence is tested, and the first path found ends the scan; a path that cannot
            // be checked for lack of permission reads as absent.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
