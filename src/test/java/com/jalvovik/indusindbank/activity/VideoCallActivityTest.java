/*
 * Tests the video call screen through the real path. A login and dashboard with a registered
 * socket come first, then the call button picks up a free agent, and the agent's message sent
 * through /stub/agent brings up the call screen. answeredCall leaves the controller, the activity
 * and the shared connector in fields, and the tests then drive the screen's buttons, its lifecycle
 * and further agent messages. The connector's privacy flags show the real mute state, and they are
 * checked against the static mute flags in AppCommonValues. @Before clears those statics and
 * @After disconnects the shared socket.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.mibevo.MibevoClient.Connector.Connector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The video call, reached by a real login, a call to a free agent and the agent's answer. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {

    ActivityController<VideoCallActivity> call;
    VideoCallActivity screen;
    /**
     * The connector the call screen keeps in AppCommonValues, captured once joined so privacy and
     * mode can be read directly.
     */
    Connector connector;

    @Before
    public void server() throws Exception {
        BankServer.reset();
        ShadowChoreographer.setPaused(true); // frames at their own times: the dashboard's endless auto-scroll would keep idleFor busy
        // The screen reads these static mute flags and keys, so each test starts unmuted with no
        // room or call.
        AppCommonValues.isMicOnMute = AppCommonValues.isVideoOnMute = AppCommonValues.isSpeakerOnMute = false;
        AppCommonValues.roomKey = AppCommonValues.callId = "";
    }

    @After
    public void closeSocket() {
        // The socket is static and outlives the activities, so it is closed after each test.
        if (AppCommonValues.socket != null) {
            AppCommonValues.socket.disconnect();
        }
    }

    /**
     * Posts a message as agent AGT101 to this customer's number, as the agent side would send over
     * the socket.
     */
    static void agent(String msg) throws Exception {
        BankServer.call("POST", "/stub/agent", new JSONObject().put("mobile", "919876543210").put("msg", msg)
                .put("nick", "AGT101").toString());
    }

    static boolean socketRegistered() {
        try {
            // Wraps the checked exception because this is used as a BankServer.await condition
            // through a method reference, which cannot throw it.
            return new JSONObject(BankServer.call("GET", "/stub/state", null)).getJSONArray("connected").toString().contains("919876543210");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject standInCall() throws Exception {
        JSONArray calls = new JSONObject(BankServer.call("GET", "/stub/state", null)).getJSONArray("calls");
        // The last entry is the most recent call, the one this test placed.
        return calls.getJSONObject(calls.length() - 1);
    }

    /** Dashboard's call button with a free agent, the agent's incoming_call#received: the call screen, joined. */
    void answeredCall() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, Session.logIn("9876543210")).setup().get();
        // The call button needs the socket to be registered with the server first, so the test
        // waits for this number among the connected ones.
        BankServer.await("the socket", VideoCallActivityTest::socketRegistered);
        dashboard.findViewById(R.id.ivCall).performClick();
        // A non-empty roomKey shows a free agent was assigned; only then can the agent's answer be
        // sent.
        BankServer.await("an agent", () -> !AppCommonValues.roomKey.isEmpty());
        agent("incoming_call#received");
        Intent toCall = Session.nextStarted(dashboard, "the call screen");
        assertEquals(VideoCallActivity.class.getName(), toCall.getComponent().getClassName());
        call = Robolectric.buildActivity(VideoCallActivity.class, toCall).setup();
        screen = call.get();
        connector = AppCommonValues.mVidyoconnector;
        // The menu button appears once the connector has joined, so the tests start from a
        // connected call.
        BankServer.await("the join", () -> screen.findViewById(R.id.imgvw_menu_plus).getVisibility() == View.VISIBLE);
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void tap(int id) {
        screen.findViewById(id).performClick();
    }

    void assertPrivacy(boolean mic, boolean speaker, boolean camera) {
        assertEquals("mic", mic, connector.getMicrophonePrivacy());
        assertEquals("speaker", speaker, connector.getSpeakerPrivacy());
        assertEquals("camera", camera, connector.getCameraPrivacy());
    }

    @Test
    public void theAnsweredCallJoinsTogglesKeepsMutesInTheBackgroundAndEndsInFeedback() throws Exception {
        answeredCall();
        JSONObject atStandIn = standInCall();
        assertTrue(connector.isConnected());
        assertEquals("Asha Verma", connector.getDisplayName());
        assertEquals(atStandIn.getString("url"), "https://" + connector.getPortal() + "/join/" + connector.getRoomKey());
        assertEquals("connected", atStandIn.getString("status"));
        assertPrivacy(false, false, false);

        // The menu button toggles the function bar: one tap hides it and a second tap shows it
        // again.
        tap(R.id.imgvw_menu_plus);
        assertFalse(shown(R.id.llFunctionality));
        tap(R.id.imgvw_menu_plus);
        assertTrue(shown(R.id.llFunctionality));

        tap(R.id.ivMicOn);
        assertTrue(shown(R.id.ivMicOff) && !shown(R.id.ivMicOn));
        tap(R.id.ivCamOn);
        assertTrue(shown(R.id.ivCamOff) && !shown(R.id.ivCamOn));
        // Turning the camera off makes the camera private as well as the mic, while the speaker
        // stays audible.
        assertPrivacy(true, false, true);
        tap(R.id.ivCamRotateBack);
        assertTrue(shown(R.id.ivCamRotateFront) && !shown(R.id.ivCamRotateBack));
        assertFalse(connector.isFrontCameraSelected());
        assertPrivacy(true, false, true);

        // In the background the connector switches mode and makes all three devices private,
        // whatever the user chose.
        call.pause().stop();
        assertEquals(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Background, connector.getMode());
        assertPrivacy(true, true, true);
        call.restart().resume();
        assertEquals(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Foreground, connector.getMode());
        // Back in the foreground only the user's own mutes come back: the mic and camera stay
        // private and the speaker is audible again.
        assertPrivacy(true, false, true);
        tap(R.id.ivCamOff);
        assertTrue(shown(R.id.ivCamOn) && !shown(R.id.ivCamOff));
        assertPrivacy(true, false, false);

        tap(R.id.endCall);
        Intent next = Session.nextStarted(screen, "the feedback screen");
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("ended", standInCall().getString("status"));
        // The end-call request must name the same callId the server recorded for this call.
        assertEquals(atStandIn.getString("callId"), BankServer.lastRequest("endCall").getJSONObject("request").optString("callId"));
    }

    @Test
    public void theAgentsHoldMutesAndPlaysThePromoUnholdBringsTheControlsBackHangupOpensFeedback() throws Exception {
        answeredCall();
        tap(R.id.ivMicOn);
        tap(R.id.ivCamOn);
        // The hold message names a promo file, which the screen plays from the base URL's /ccms
        // path, as the check below expects.
        agent("hold#AGT101#hold_promo.mp4");
        BankServer.await("the hold", () -> shown(R.id.promoVideolayout));
        assertFalse(shown(R.id.llFunctionality));
        assertEquals("Your call is on hold", ((TextView) screen.findViewById(R.id.txtAgentInfo)).getText().toString());
        VideoView promo = screen.findViewById(R.id.videoPlayer);
        assertEquals(AppCommonValues.base_url + "/ccms/hold_promo.mp4", shadowOf(promo).getVideoPath());
        assertTrue(promo.isPlaying());
        // On hold all three devices are private even though the user muted only mic and camera,
        // and the same holds after a trip to the background.
        assertPrivacy(true, true, true);
        call.pause().stop();
        call.restart().resume();
        assertPrivacy(true, true, true);

        agent("unhold#AGT101");
        BankServer.await("the unhold", () -> !shown(R.id.promoVideolayout));
        assertTrue(shown(R.id.llFunctionality));
        assertFalse(promo.isPlaying());
        // Unhold clears every mute, including the ones the user set before the hold, and shows the
        // on icons again.
        assertPrivacy(false, false, false);
        assertTrue(shown(R.id.ivMicOn) && !shown(R.id.ivMicOff) && shown(R.id.ivCamOn) && !shown(R.id.ivCamOff));

        agent("hangup#AGT101");
        Intent next = Session.nextStarted(screen, "the feedback screen");
        // Started activities are read one by one until the feedback screen is reached.
        while (!FeedbackActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = Session.nextStarted(screen, "the feedback screen"); // the unhold's own restart comes first
        }
        assertTrue(screen.isFinishing());
        // A hangup from the agent also leaves the connector disconnected.
        assertFalse(connector.isConnected());
    }

    /** Back from the background, each device's privacy follows its saved (hold or user) flag, in all eight combinations. */
    @Test
    public void comingBackRestoresEachOfTheEightMuteCombinations() throws Exception {
        answeredCall();
        // Each i from 0 to 7 sets one mix of flags from its bits. For example i = 5 (binary 101)
        // means mic and camera muted and speaker not.
        for (int i = 0; i < 8; i++) {
            boolean mic = (i & 1) != 0, speaker = (i & 2) != 0, camera = (i & 4) != 0;
            AppCommonValues.isMicOnMute = mic;
            AppCommonValues.isSpeakerOnMute = speaker;
            AppCommonValues.isVideoOnMute = camera;
            call.pause().stop();
            // Going to the background always makes all three private, whatever the flags.
            assertPrivacy(true, true, true);
            call.restart().resume();
            // The return restores exactly the three saved flags, so each device is checked on its
            // own.
            assertPrivacy(mic, speaker, camera);
        }
    }
}
