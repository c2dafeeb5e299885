/*
 * Hands SocketHandler.onReceive messages shaped like an agent's, with a msg and nick, and inspects
 * the broadcast each produces through Robolectric's record of sent intents. receive asserts at
 * most one broadcast per message and that it is limited to the app's package. The cases show that
 * msg is matched against patterns in a fixed order and the first match picks the action and
 * extras.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Which app broadcast each agent message over the socket becomes. */
@RunWith(RobolectricTestRunner.class)
public class SocketHandlerTest {

    final Application app = RuntimeEnvironment.getApplication();
    SocketHandler handler;

    @Before
    public void server() throws Exception {
        BankServer.start(); // before AppCommonValues loads and reads bank.base_url
        handler = new SocketHandler(app);
    }

    /** Hands the message to the handler as the socket does and returns the one broadcast it sent, or null. */
    Intent receive(String event, String msg) throws Exception {
        // The shadow keeps every broadcast so far, so the size before the call isolates the one
        // this message sent.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int before = sent.size();
        // A null msg builds a message with only nick, for the missing-field case.
        handler.onReceive(event, msg == null ? new JSONObject().put("nick", "AGT101")
                : new JSONObject().put("msg", msg).put("nick", "AGT101"));
        sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.size() - before <= 1);
        Intent intent = sent.size() > before ? sent.get(before) : null;
        if (intent != null) {
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        return intent;
    }

    @Test
    public void agentMessagesBecomeTheirBroadcasts() throws Exception {
        // A bare activity is set as the static current activity for the whole test.
        AppCommonValues.currentActivity = Robolectric.buildActivity(Activity.class).get();

        Intent queue = receive("private", "queuecall#https://video.bank-standin.test/join/ABC#5001");
        assertEquals("queuecallBroadcast", queue.getAction());
        // The whole message string is passed on unparsed in the queuecall extra.
        assertEquals("queuecall#https://video.bank-standin.test/join/ABC#5001", queue.getStringExtra("queuecall"));
        assertTrue(receive("private", "incoming_call#received").getBooleanExtra("receiveCallBroadcast", false));
        assertTrue(receive("private", "missed#5001").getBooleanExtra("missedCall", false));
        assertTrue(receive("private", "forceLogout").getBooleanExtra("socketElseWhereLogin", false));

        // first match wins: hangup# before hold, unhold before hold
        assertEquals("hangUpBroadcast", receive("private", "hangup#hold").getAction());
        // "unhold" contains "hold" but sets isOnHold to false.
        assertFalse(receive("private", "unhold").getBooleanExtra("isOnHold", true));
        Intent hold = receive("private", "hold#Please wait");
        assertTrue(hold.getBooleanExtra("isOnHold", false));
        assertEquals("hold#Please wait", hold.getStringExtra("holdMsg"));

        Intent file = receive("private", "fileUpload#a.pdf#Form");
        assertEquals("a.pdf", file.getStringExtra("fileUrl"));
        assertEquals("Form", file.getStringExtra("fileTitle"));
        // Without both a file and a title after fileUpload, no broadcast is sent.
        assertEquals(null, receive("private", "fileUpload#a.pdf"));

        // plain text is chat only on the chat events; no "msg" is dropped
        Intent chat = receive("group-chat", "hello");
        assertEquals("chatMsgBroadcast", chat.getAction());
        assertEquals("group-chat", chat.getStringExtra("chatType"));
        assertEquals("AGT101", chat.getStringExtra("senderId"));
        assertEquals("hello", chat.getStringExtra("chatMsg"));
        // The same plain text on the "private" event sends nothing.
        assertEquals(null, receive("private", "hello"));
        assertEquals(null, receive("private-chat", null));
    }
}
