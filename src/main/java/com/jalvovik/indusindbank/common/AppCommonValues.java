/*
 * Process-wide state held in public static fields that any code may read or assign, with no
 * locking and no reset method. Values last until the process ends or something overwrites them.
 * The server addresses are computed once from base_url when the class loads, so assigning base_url
 * later leaves rest_api and socket_url unchanged. JSFunctionCallInitiator and keepActivityLive
 * share currentActivity: the first sets it and the second acts on it.
 */
package com.jalvovik.indusindbank.common;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.jalvovik.indusindbank.utility.SocketClass;
import com.jalvovik.indusindbank.utility.SocketHandler;
import com.mibevo.MibevoClient.Connector.Connector;
import com.socket.SocketLibrary;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's shared state: the server settings, the session of the logged-in customer, the
 * services fetched at start, the call in progress and the socket connection. Lists start empty
 * and strings start "", so every screen can open before any server answers.
 */
public class AppCommonValues {

    // Server settings. The base address comes from the system property "bank.base_url" (e.g.
    // -Dbank.base_url=http://127.0.0.1:8080), so runs and tests can point at a local server;
    // without it the production host is used. It is read once, when this class loads.
    public static String base_url = withoutTrailingSlash(System.getProperty("bank.base_url", "https://videoservice.bank.example"));
    /**
     * Retrofit's base URL, which must end with "/".
     */
    public static String rest_api = base_url + "/api/";
    /**
     * Starts equal to base_url; the path is held separately in socket_path.
     */
    public static String socket_url = base_url;
    public static String socket_path = "/socket.io";
    /**
     * Host of the video portal the call joins, e.g. "portal.example.com", taken from the join
     * URL.
     */
    public static String PORTAL = "";

    /**
     * Separates the country code from the number, e.g. "91~9876543210".
     */
    public static String separator = "~";

    // session
    public static String token = "";
    public static String otp = "";
    public static String phoneNum = "";
    public static String custName = "";
    /**
     * The login's customerExists answer, e.g. "yes", "no" or "c5block".
     */
    public static String custStatus = "";
    public static String lastLoginTime = "";
    /**
     * Stays "ENG" until something assigns another code.
     */
    public static String languageCd = "ENG";
    /**
     * The version check's encyption answer.
     */
    public static String isEncrypted = "";

    // services, index-aligned: the same position in each list describes one service
    public static List<String> serviceList = new ArrayList<>();
    public static List<String> serviceName = new ArrayList<>();
    public static List<String> serviceCode = new ArrayList<>();
    public static List<String> serviceDesc = new ArrayList<>();
    /**
     * Code of the service chosen for the call.
     */
    public static String serviceForCall = "";
    /**
     * Message of a service-list answer that reported failure; empty when the services are up.
     */
    public static String appDowntimeMsg = "";

    // the call
    public static String callId = "";
    public static String agentId = "";
    public static String roomKey = "";
    public static String promoVideoUrl = "";
    /**
     * All three mute flags start false, meaning nothing is muted.
     */
    public static boolean isMicOnMute = false;
    public static boolean isSpeakerOnMute = false;
    public static boolean isVideoOnMute = false;
    /**
     * Null until assigned; JniBridge.LeaveConference checks for null before disconnecting it.
     */
    public static Connector mVidyoconnector;

    // socket
    public static Socket socket;
    public static SocketLibrary socketLib = new SocketLibrary();
    public static SocketClass socketClass;
    public static SocketHandler socketHandler;

    /**
     * The screen that socket events are delivered through.
     */
    public static Activity currentActivity;

    /**
     * Makes the given screen the current activity, through which later socket events are sent.
     */
    public static void JSFunctionCallInitiator(Context context) {
        // An application context or any other non-Activity context is ignored, and the previous
        // current activity stays.
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Keeps the current activity's screen on while the socket session lasts, so a customer waiting
     * for an agent is not dropped by the device going to sleep. Does nothing without a current
     * activity.
     */
    public static void keepActivityLive() {
        // Copied to a local so the posted Runnable uses this activity even if currentActivity
        // changes before it runs.
        final Activity activity = currentActivity;
        if (activity != null) {
            // Window flags are changed on the UI thread. runOnUiThread runs the code at once when
            // already on that thread, and otherwise posts it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            });
        }
    }

    private static String withoutTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
