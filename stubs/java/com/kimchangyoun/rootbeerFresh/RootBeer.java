// Stand-in for the RootBeer Fresh library (com.kimchangyoun.rootbeerFresh, not served by any
// registry): the one class and the members SplashActivity and LoginActivity call, handing every
// check on to com.scottyab.rootbeer.RootBeer from rootbeer-lib, which is on the build.
package com.kimchangyoun.rootbeerFresh;

import android.content.Context;

/**
 * Root detection for the screens' gate. Each call runs rootbeer-lib's checks afresh, so a change
 * of the device's state (build tags, su binaries, root apps) shows on the next call.
 */
public class RootBeer {

    private final com.scottyab.rootbeer.RootBeer checks;

    public RootBeer(Context context) {
        checks = new com.scottyab.rootbeer.RootBeer(context);
    }

    /**
     * True when any of rootbeer-lib's checks finds a sign of root (test-keys build tags, root
     * management or dangerous apps, an su binary, dangerous properties, read-write system paths,
     * a working su, Magisk), false on a clean device.
     */
    public boolean isRooted() {
        return checks.isRooted();
    }
}
