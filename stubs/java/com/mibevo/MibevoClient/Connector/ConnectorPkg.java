// Stand-in for the Mibevo video library's package entry (com.mibevo.MibevoClient.Connector.ConnectorPkg;
// the library and its native code are not served by any registry): the static members
// VideoCallActivity calls. No native library is loaded.
package com.mibevo.MibevoClient.Connector;

import android.content.Context;

public class ConnectorPkg {

    private static Context applicationUIContext;
    private static boolean initialized;

    private ConnectorPkg() {
    }

    /** The context the library would show its views in; null lets go of it. */
    public static void setApplicationUIContext(Context context) {
        applicationUIContext = context;
    }

    /** Readies the library; true once it is ready (here: always). */
    public static boolean initialize() {
        initialized = true;
        return true;
    }

    public static void uninitialize() {
        initialized = false;
    }
}
