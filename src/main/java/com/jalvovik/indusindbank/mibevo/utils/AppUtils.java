/*
 * Prepares what JniBridge.initialize takes. writeCaCertificates builds the CA bundle file, and the
 * two directory getters give the cache and files directories. configDestiny then copies the call's
 * portal, room key and customer name from AppCommonValues into the bridge. The network and id
 * helpers are independent platform queries. Every method is static, and none keeps state apart
 * from the CA file that writeCaCertificates writes.
 */
package com.jalvovik.indusindbank.mibevo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.mibevo.JniBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Helpers for the video library: its CA file and directories, its destination, and the device's
 * network state and id.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final String CA_FILE_NAME = "ca-certificates.crt";

    /**
     * Writes the certificate authorities the platform trusts, in PEM, to a file in the app's
     * files directory.
     *
     * @return the file's path, or null when it cannot be written
     */
    public static String writeCaCertificates(Context context) {
        // The file name is fixed, and FileOutputStream truncates, so each call replaces the
        // previous bundle.
        File caFile = new File(context.getFilesDir(), CA_FILE_NAME);
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
            // US-ASCII is enough because PEM output is only ASCII.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(caFile), StandardCharsets.US_ASCII)) {
                // Only X509 trust managers contribute. With none, the file is left empty and its
                // path is still returned.
                for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        for (X509Certificate certificate : ((X509TrustManager) trustManager).getAcceptedIssuers()) {
                            writePem(writer, certificate.getEncoded());
                        }
                    }
                }
            }
            return caFile.getAbsolutePath();
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "CA certificates not written: " + e);
            return null;
        }
    }

    /**
     * One certificate as PEM, its Base64 in lines of 64 characters.
     */
    private static void writePem(Writer writer, byte[] der) throws IOException {
        // NO_WRAP yields one long line that the loop below splits. E.g. 1000 Base64 characters
        // give 15 lines of 64 and a last line of 40.
        String base64 = Base64.encodeToString(der, Base64.NO_WRAP);
        writer.write("-----BEGIN CERTIFICATE-----\n");
        for (int start = 0; start < base64.length(); start += 64) {
            writer.write(base64, start, Math.min(64, base64.length() - start));
            writer.write("\n");
        }
        writer.write("-----END CERTIFICATE-----\n");
    }

    public static String getAndroidCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static String getAndroidInternalMemDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Points the library at the call's room: the portal and room key of the call, with the
     * customer's name as the name shown to others.
     */
    public static void configDestiny(Context context, JniBridge jniBridge) {
        // A null bridge is only logged; nothing is set.
        if (jniBridge == null) {
            Log.e(TAG, "configDestiny: library not initialized");
            return;
        }
        // The values are read at call time, so a PORTAL still "" is passed on as "".
        jniBridge.setDestination(AppCommonValues.PORTAL, AppCommonValues.roomKey, AppCommonValues.custName);
    }

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService may return null, which counts as no network.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting is not yet connected, so it counts as unavailable.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getUniqueID(Context context) {
        // Read from the secure settings on every call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
