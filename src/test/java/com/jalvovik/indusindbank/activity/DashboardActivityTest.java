/*
 * Drives DashboardActivity after a real Login and OTP round trip (Session.logIn) against
 * BankServer and its socket. Tests change server state through POST /stub/state and make the agent
 * speak through /stub/agent. They then poll with BankServer.await until the UI, the statics in
 * AppCommonValues, DashboardActivity and Util, or the server's log and call list match. The
 * dashboard keeps its call state in statics, so the before-hook resets them and the after-hook
 * destroys any dashboard still alive. The helpers wrap the log, the last call, dialogs, toasts and
 * the call and queue flows that the tests build on.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The dashboard after an OTP login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * Kept so close() can destroy a dashboard the test left running; it stays null when open() was
     * never called.
     */
    ActivityController<DashboardActivity> controller;
    DashboardActivity dash;

    @Before
    public void server() throws Exception {
        BankServer.reset();
        // frames only when the looper clock moves: the slider's endless smooth scroll otherwise runs the clock away
        ShadowChoreographer.setPaused(true);
        // These statics live across tests in the same JVM; a queued flag or logout flag left true
        // would change how the next test's call or logout behaves.
        DashboardActivity.isCallinQueue = false;
        Util.isLogoutBtnTap = false;
        AppCommonValues.agentId = "";
        AppCommonValues.serviceForCall = "ACC"; // as ChooseServicesActivity sets it
    }

    @After
    public void close() {
        // Skips a dashboard the test has already destroyed itself.
        if (controller != null && !dash.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs in through Login and OTP, opens the dashboard with the intent OTP sends, waits for the socket's "new user". */
    void open(String number) throws Exception {
        // Session.logIn returns the intent that the OTP screen would send to the dashboard.
        Intent intent = Session.logIn(number);
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        dash = controller.get();
        // The socket registers the number with 91 in front, so "9876543210" is logged as
        // "919876543210". Waiting for that entry means agent messages sent later will reach this
        // dashboard.
        BankServer.await("the socket's new user", () -> log("socket").contains("\"data\":\"91" + number + "\""));
    }

    static String log(String kind) {
        try {
            StringBuilder out = new StringBuilder();
            // The log is a JSON array of entries, each tagged with a "kind"; only entries of the
            // requested kind are kept, one per line.
            JSONArray all = new JSONArray(BankServer.call("GET", "/stub/log", null));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getString("kind").equals(kind)) out.append(all.getJSONObject(i)).append('\n');
            }
            return out.toString();
        } catch (Exception e) {
            // Any error reaching or parsing the server is rethrown unchecked, so callers such as
            // await lambdas need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static JSONObject lastCall() {
        try {
            // Calls are listed in order, so the last one is the call this test placed; an empty
            // list fails at getJSONObject(-1).
            JSONArray calls = new JSONObject(BankServer.call("GET", "/stub/state", null)).getJSONArray("calls");
            return calls.getJSONObject(calls.length() - 1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void agentSays(String msg) throws Exception {
        // The message goes to the customer's number with 91 in front and is pasted into the JSON
        // unescaped, so msg must not contain a quote.
        BankServer.call("POST", "/stub/agent", "{\"mobile\":\"919876543210\",\"msg\":\"" + msg + "\",\"nick\":\"AGT101\"}");
    }

    TextView text(int id) {
        return dash.findViewById(id);
    }

    boolean shown(int id) {
        return dash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void call() throws Exception {
        dash.findViewById(R.id.ivCall).performClick();
        // The connecting layout appears on the tap itself, before any server answer.
        assertTrue(shown(R.id.CallConnectingLayout));
    }

    void queue() throws Exception {
        // as on a device, a VideoView with no video is not playing (the shadow counts onResume's start() as playing)
        ((VideoView) dash.findViewById(R.id.videoPlayer)).stopPlayback();
        // With no free agent, the server queues the call instead of assigning it.
        BankServer.call("POST", "/stub/state", "{\"agentsFree\":0}");
        call();
        // The flag is set only when the queue answer comes back over the network, so it is awaited
        // rather than asserted.
        BankServer.await("the queued call", () -> DashboardActivity.isCallinQueue);
    }

    static AlertDialog alert(String what) throws InterruptedException {
        // Only the newest AlertDialog is checked. An older dialog that is still showing would
        // satisfy the wait, which is why the force-logout test first waits for a different dialog.
        BankServer.await(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void toast(String text) throws InterruptedException {
        // Compares the newest toast's text, so an earlier toast with the same text would satisfy
        // the wait at once.
        BankServer.await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void afterTheOtpTheDashboardGreetsAndRegistersTheNumberOnTheSocket() throws Exception {
        open("9876543210");
        assertEquals("Welcome Asha Verma", text(R.id.tvUserName).getText().toString());
        // The last-login line is built from the static set at login, which must also be non-empty.
        assertEquals("Last Login: " + AppCommonValues.lastLoginTime, text(R.id.tvLastLogin).getText().toString());
        assertFalse(AppCommonValues.lastLoginTime.isEmpty());
        // The server lists its socket connections by number with the 91 prefix.
        assertTrue(new JSONObject(BankServer.call("GET", "/stub/state", null)).getJSONArray("connected").toString().contains("919876543210"));
        assertTrue(AppCommonValues.socketHandler.isSocketConnected());
        // The guide overlay appears later than setup, so it is polled.
        BankServer.await("the guide", () -> shown(R.id.layoutDashBoardGuide));
    }

    @Test
    public void theSliderStopsOnceTheDashboardIsDestroyed() throws Exception {
        open("9876543210");
        // Two seconds of looper time is long enough for the slider to post its scroll runnables.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ownRunnablesQueued() > 0);
        // After destroy and another two seconds, none of the activity's own runnables may remain
        // queued.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ownRunnablesQueued());
    }

    /** The messages on the main looper's queue that run one of DashboardActivity's own runnables. */
    static int ownRunnablesQueued() throws Exception {
        // MessageQueue has no public way to walk its pending messages, so its private head field
        // and each message's next link are read by reflection.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int queued = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Nested and anonymous classes of DashboardActivity have names such as
            // "DashboardActivity$3", so the "$" prefix counts only callbacks the activity itself
            // posted.
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(DashboardActivity.class.getName() + "$")) {
                queued++;
            }
        }
        return queued;
    }

    @Test
    public void aFreeAgentInitiatesTheCallAndItsRoomIsStored() throws Exception {
        open("9876543210");
        call();
        // The description changes once the server answers with a free agent.
        BankServer.await("the answer", () -> text(R.id.tvCallDesc).getText().toString().equals("Connecting you to an agent"));
        JSONObject call = lastCall();
        // The join URL is built from the room key, and PORTAL holds that URL's host.
        assertEquals("https://video.bank-standin.test/join/" + AppCommonValues.roomKey, call.getString("url"));
        assertEquals("video.bank-standin.test", AppCommonValues.PORTAL);
        assertEquals(call.getString("callId"), AppCommonValues.callId);
        assertEquals(call.getString("agentId"), AppCommonValues.agentId);
        // The service comes from AppCommonValues.serviceForCall, which the before-hook sets to
        // ACC.
        assertEquals("ACC", call.getString("service"));
        assertEquals("ENG", call.getString("language"));
        // A call answered by a free agent shows no cancel option, and the queue flag stays false.
        assertEquals(View.GONE, dash.findViewById(R.id.tvCancel).getVisibility());
        assertFalse(DashboardActivity.isCallinQueue);
    }

    @Test
    public void aQueuedCallPlaysThePromoAndCancelRestoresTheDashboard() throws Exception {
        open("9876543210");
        queue();
        assertTrue(text(R.id.tvCallDesc).getText().toString().startsWith("All our agents are busy"));
        VideoView video = dash.findViewById(R.id.videoPlayer);
        assertEquals(View.VISIBLE, video.getVisibility());
        // The promo path is base_url followed by a fixed path.
        assertEquals(AppCommonValues.base_url + "/ccms/queue_promo.mp4", shadowOf(video).getVideoPath());
        assertTrue(shown(R.id.tvCancel) && dash.findViewById(R.id.tvCancel).isEnabled());
        assertEquals(lastCall().getString("callId"), AppCommonValues.callId);

        dash.findViewById(R.id.tvCancel).performClick();
        AlertDialog confirm = alert("the cancel dialog");
        assertEquals("Do you want to cancel the call?", message(confirm));
        // Confirming marks the call cancelled at the server and brings back the dashboard's normal
        // views.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankServer.await("the dashboard back", () -> shown(R.id.callLayout));
        assertEquals("cancelled", lastCall().getString("status"));
        assertFalse(DashboardActivity.isCallinQueue);
        assertTrue(shown(R.id.tvUserName) && shown(R.id.rvScroll) && !shown(R.id.videoPlayer) && !shown(R.id.CallConnectingLayout));
    }

    @Test
    public void anAgentTakingTheQueuedCallSendsItsRoomAndTheCancelIsRefused() throws Exception {
        open("9876543210");
        queue();
        // Freeing an agent lets the server take the queued call and send its room key over the
        // socket.
        BankServer.call("POST", "/stub/state", "{\"agentsFree\":1}");
        // Both conditions are needed: the key must be set and must also appear in the server's
        // last call.
        BankServer.await("the queuecall message", () -> !AppCommonValues.roomKey.isEmpty()
                && lastCall().toString().contains(AppCommonValues.roomKey));
        assertEquals("video.bank-standin.test", AppCommonValues.PORTAL);
        assertEquals(lastCall().getString("callId"), AppCommonValues.callId);

        dash.findViewById(R.id.tvCancel).performClick();
        alert("the cancel dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the call is taken, the cancel is refused. The toast appears, the connecting layout
        // stays and the server keeps the status "initiated".
        toast("An agent has already taken your call; it cannot be cancelled");
        assertTrue(shown(R.id.CallConnectingLayout) && !shown(R.id.callLayout));
        assertEquals("initiated", lastCall().getString("status"));
    }

    @Test
    public void downtimeShowsTheHolidayOrTheNormalAlert() throws Exception {
        // Each case pairs a downtime kind with the string resource its alert must show.
        String[][] cases = {{"holiday", string(R.string.creditCardHoliday)}, {"normal", string(R.string.creditCardNormal)}};
        for (String[] c : cases) {
            // Downtime is cleared before open() and set after it, so only the call tap meets it.
            BankServer.call("POST", "/stub/state", "{\"downtime\":null}");
            open("9876543210");
            BankServer.call("POST", "/stub/state", "{\"downtime\":\"" + c[0] + "\"}");
            call();
            AlertDialog alert = alert("the " + c[0] + " alert");
            assertEquals(c[1], message(alert));
            // The token is cleared once the downtime alert shows.
            assertEquals("", AppCommonValues.token);
            // The neutral button closes the alert and the dashboard finishes.
            alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            BankServer.await("the exit", dash::isFinishing);
            // Destroyed by hand because open() replaces controller on the next pass, and close()
            // would only see the last one.
            controller.pause().stop().destroy();
        }
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aBlockedNumberGetsTheToastAndTheNormalView() throws Exception {
        // The server treats this number as blocked, so the call falls back to the normal view.
        open("9000000001");
        call();
        toast("Your mobile number has been blocked");
        assertTrue(shown(R.id.callLayout) && shown(R.id.tvUserName) && !shown(R.id.CallConnectingLayout));
        assertFalse(DashboardActivity.isCallinQueue);
    }

    @Test
    public void agentEventsOpenTheCallShowTheMissedDialogAndForceTheLogout() throws Exception {
        open("9876543210");
        call();
        BankServer.await("the answer", () -> !AppCommonValues.agentId.isEmpty());

        // On this message the dashboard starts VideoCallActivity and hides its connecting layout.
        agentSays("incoming_call#received");
        Intent video = Session.nextStarted(dash, "the video call");
        assertEquals(VideoCallActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(View.GONE, dash.findViewById(R.id.CallConnectingLayout).getVisibility());

        // A missed message carries the call id after "#", so it must match the stored callId.
        agentSays("missed#" + AppCommonValues.callId);
        AlertDialog missed = alert("the missed-call dialog");
        assertEquals("Your call has been missed", message(missed));
        missed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankServer.await("the dashboard back", () -> shown(R.id.callLayout) && shown(R.id.tvUserName));

        agentSays("forceLogout");
        // Waiting for a different dialog first keeps alert() from returning the missed-call
        // dialog, which may still count as latest.
        BankServer.await("the force-logout dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != missed);
        AlertDialog force = alert("the force-logout dialog");
        assertEquals(string(R.string.force_logout), message(force));
        force.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(LoginActivity.class.getName(), Session.nextStarted(dash, "the login").getComponent().getClassName());
        assertTrue(dash.isFinishing());
        // Joining the four statics gives "" only if every one of them is empty.
        assertEquals("", AppCommonValues.phoneNum + AppCommonValues.token + AppCommonValues.custName + AppCommonValues.callId);
    }

    @Test
    public void onlyTheCurrentDashboardOpensTheCallScreenAndTheCallEndsTheQueue() throws Exception {
        open("9876543210");
        queue();
        // after a call, FeedbackActivity starts another Dashboard over this one
        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)).setup();
        // With two dashboards alive, only the newer one opens the video call and the first starts
        // nothing; the queue flag is cleared either way.
        agentSays("incoming_call#received");
        assertEquals(VideoCallActivity.class.getName(),
                Session.nextStarted(second.get(), "the video call").getComponent().getClassName());
        assertEquals(null, shadowOf(dash).getNextStartedActivity());
        assertFalse(DashboardActivity.isCallinQueue);
        // Destroyed here because close() only handles the controller from open().
        second.pause().stop().destroy();
    }

    @Test
    public void aMissedQueuedCallEndsTheQueueOnOk() throws Exception {
        open("9876543210");
        queue();
        agentSays("missed#" + AppCommonValues.callId);
        alert("the missed-call dialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankServer.await("the dashboard back", () -> shown(R.id.callLayout));
        assertFalse(DashboardActivity.isCallinQueue);
        assertFalse(((VideoView) dash.findViewById(R.id.videoPlayer)).isPlaying());
        assertTrue(shown(R.id.rvScroll) && !shown(R.id.videoPlayer));
    }

    /** Taps OK on the logout dialog and the success dialog; returns the screen started. */
    Intent confirmLogout() throws Exception {
        // The logout prompt is a dialog with its own layout whose confirm view is tv_ok; a success
        // AlertDialog follows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        AlertDialog done = alert("the success dialog");
        assertEquals(string(R.string.succesfull_logout), message(done));
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the success dialog is what starts the next screen.
        return Session.nextStarted(dash, "the service screen");
    }

    @Test
    public void backLogsOutToTheServiceScreen() throws Exception {
        open("9876543210");
        // Back brings up the same logout prompt as the logout icon.
        dash.onBackPressed();
        assertEquals(ChooseServicesActivity.class.getName(), confirmLogout().getComponent().getClassName());
        assertEquals("", AppCommonValues.phoneNum + AppCommonValues.token + AppCommonValues.custName);
    }

    @Test
    public void logoutWithAQueuedCallCancelsItAtTheServerFirst() throws Exception {
        open("9876543210");
        queue();
        dash.findViewById(R.id.ivLogout).performClick();
        assertEquals(ChooseServicesActivity.class.getName(), confirmLogout().getComponent().getClassName());
        // The server cancel and the session clearing finish after the next screen starts, so both
        // are awaited.
        BankServer.await("the cancel", () -> lastCall().optString("status").equals("cancelled"));
        BankServer.await("the session cleared", () -> AppCommonValues.phoneNum.isEmpty());
        assertFalse(DashboardActivity.isCallinQueue || Util.isLogoutBtnTap);
    }
}
