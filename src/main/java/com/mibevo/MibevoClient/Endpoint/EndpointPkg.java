/*
 * Static entry point to the native endpoint library: loading the library happens once, when the
 * class is first initialized, and each public method forwards directly to a static native method.
 * Nothing here tracks whether initialize has been called.
 */
package com.mibevo.MibevoClient.Endpoint;

import android.content.Context;

//  This class is a wrapper class which implements access to the Mibevo.Endpoint API
public class EndpointPkg
{
//  load the native library
    static
    {
        // Runs before any native method here can be called; if the library cannot be found,
        // loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary( "MibevoClient" );
    }

//  native methods
	private static native boolean initializeNative();
	private static native void uninitializeNative();
	private static native String getVersionNative();
	private static native String getBuildTagNative();
	private static native String getVersionWithoutBuildNumberNative();
	private static native boolean setConstructOptionsNative(String options);
	private static native boolean setExperimentalOptionsNative(String options);
	private static native void setApplicationUIContextNative(Context context);

//  public methods
    public static String getBuildTag()
    { return getBuildTagNative(); }

    public static String getVersion()
    { return getVersionNative(); }

    public static String getVersionWithoutBuildNumber()
    { return getVersionWithoutBuildNumberNative(); }

    public static boolean initialize()
    { return initializeNative(); }

    /**
     * Hands the Android Context straight to native code, with no check on its type or on null.
     */
    public static void setApplicationUIContext( Context objActivity )
    { setApplicationUIContextNative( objActivity ); }

    public static boolean setConstructOptions( String options )
    { return setConstructOptionsNative( options ); }

    public static boolean setExperimentalOptions( String options )
    { return setExperimentalOptionsNative( options ); }

    public static void uninitialize()
    { uninitializeNative(); }
}
