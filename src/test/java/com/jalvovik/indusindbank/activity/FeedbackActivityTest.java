/*
 * Checks FeedbackActivity after a real call. afterCall logs in, taps the dashboard's call button
 * with a free agent at BankServer, keeps the callId the answer stores and opens the feedback
 * screen. rate() sets stars and a comment and taps submit, and
 * BankServer.lastRequest("feedbacksubmit") shows what reached the server. Low ratings show a
 * reason picker and need a comment, and no rating gets a toast. A good submit clears callId and
 * starts DashboardActivity.
 */
package com.jalvovik.indusindbank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.Session;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Feedback for a call made through a real login and a free agent at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    FeedbackActivity screen;
    String callId;

    @Before
    public void server() throws Exception {
        BankServer.reset();
        // Paused frames keep Looper time from running on between frames.
        ShadowChoreographer.setPaused(true); // frames at their own times: the dashboard's endless auto-scroll would keep idleFor busy
        // callId is static; it is blanked so afterCall's wait sees this test's call, not one left
        // from an earlier test.
        AppCommonValues.callId = "";
    }

    @After
    public void closeSocket() {
        // The socket is static and would otherwise stay connected into the next test.
        if (AppCommonValues.socket != null) {
            AppCommonValues.socket.disconnect();
        }
    }

    /** Login, the dashboard's call button with a free agent ("Initiated"), then the feedback screen as the call screen opens it. */
    void afterCall() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, Session.logIn("9876543210")).setup().get();
        dashboard.findViewById(R.id.ivCall).performClick();
        // callId is set only when the server's answer assigns an agent.
        BankServer.await("an agent", () -> !AppCommonValues.callId.isEmpty());
        callId = AppCommonValues.callId;
        // A plain intent with no extras, as the call screen opens this screen.
        screen = Robolectric.buildActivity(FeedbackActivity.class, new Intent(dashboard, FeedbackActivity.class)).setup().get();
    }

    void rate(int stars, String comment) {
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(stars);
        ((EditText) screen.findViewById(R.id.etComment)).setText(comment);
        screen.findViewById(R.id.tvSubmit).performClick();
    }

    @Test
    public void aLowRatingWithAReasonAndACommentIsSubmittedAndOpensTheDashboard() throws Exception {
        afterCall();
        TextView reason = screen.findViewById(R.id.tvFeedbackReason);
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        // A rating of 4 keeps the reason field hidden and a rating of 2 shows it.
        assertEquals(View.GONE, reason.getVisibility());
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(2);
        assertEquals(View.VISIBLE, reason.getVisibility());
        // The reasons come from the server and no popup opens before they arrive, so the tap is
        // repeated on each poll.
        BankServer.await("the reasons", () -> {
            reason.performClick();
            return ShadowListPopupWindow.getLatestListPopupWindow() != null;
        });
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        ListView list = popup.getListView();
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Poor audio quality", list.getAdapter().getItem(1));
        // Picking position 1 copies its text into the reason field and closes the popup.
        list.performItemClick(null, 1, 1);
        assertEquals("Poor audio quality", reason.getText().toString());
        assertFalse(popup.isShowing());

        rate(2, "The agent could not hear me");
        Intent next = Session.nextStarted(screen, "the dashboard");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // lastRequest holds both the request the screen sent and the server's response.
        JSONObject sent = BankServer.lastRequest("feedbacksubmit");
        JSONObject request = sent.getJSONObject("request");
        assertEquals(callId, request.getString("callId"));
        // The rating is sent as a string and the comment as "description".
        assertEquals("2", request.getString("rating"));
        assertEquals("The agent could not hear me", request.getString("description"));
        assertEquals("Poor audio quality", request.getString("feedbackReason"));
        assertTrue(sent.getJSONObject("response").getBoolean("success"));
        // A successful submit clears the stored callId.
        assertEquals("", AppCommonValues.callId);
    }

    @Test
    public void noRatingAsksForOneALowRatingAsksForACommentAGoodOneNeedsNone() throws Exception {
        afterCall();
        // With no stars set, submit stops at the rating toast, and an explicit 0 is treated the
        // same way.
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals("Please give your feedback rating", ShadowToast.getTextOfLatestToast());
        rate(0, "Fine");
        assertEquals("Please give your feedback rating", ShadowToast.getTextOfLatestToast());
        // Rating 2 with an empty comment is refused, and none of these attempts reached the
        // server.
        rate(2, "");
        assertEquals("Please put comment in the description box", ShadowToast.getTextOfLatestToast());
        assertNull(BankServer.lastRequest("feedbacksubmit"));

        // Rating 3 goes through without a comment, and feedbackReason is sent empty because the
        // picker was never used.
        rate(3, "");
        assertEquals(DashboardActivity.class.getName(), Session.nextStarted(screen, "the dashboard").getComponent().getClassName());
        JSONObject request = BankServer.lastRequest("feedbacksubmit").getJSONObject("request");
        assertEquals(callId, request.getString("callId"));
        assertEquals("3", request.getString("rating"));
        assertEquals("", request.getString("feedbackReason"));
    }
}
