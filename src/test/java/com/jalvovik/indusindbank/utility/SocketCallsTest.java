/*
 * Connects SocketHandler and SocketClass to the local BankServer's socket under two numbers and
 * sends through each. For each number it compares the server's event log with the expected event
 * names and JSON envelopes. The log is read over HTTP from /stub/log, and awaitSeen polls it
 * because emits arrive asynchronously. @After disconnects both helpers and clears the static
 * AppCommonValues.socket so no connection leaks into later tests.
 */
package com.jalvovik.indusindbank.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvovik.indusindbank.BankServer;
import com.jalvovik.indusindbank.common.AppCommonValues;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

/** The socket helpers' sends reach the server as their events, with their envelopes. */
@RunWith(RobolectricTestRunner.class)
public class SocketCallsTest {

    SocketHandler handler;
    SocketClass socketClass;

    @Before
    public void server() throws Exception {
        BankServer.reset();
        // currentActivity is static; clearing it keeps an activity from an earlier test out of
        // these sends.
        AppCommonValues.currentActivity = null;
    }

    @After
    public void close() {
        if (handler != null) handler.disconnect();
        if (socketClass != null) socketClass.removeSocket();
        AppCommonValues.socket = null;
    }

    /** The events the stand-in saw from the socket registered as that number, as "event data" lines. */
    static String seenFrom(String number) throws Exception {
        JSONArray log = new JSONArray(BankServer.call("GET", "/stub/log", null));
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < log.length(); i++) {
            JSONObject e = log.getJSONObject(i);
            // An entry counts if it came from the number or if its data is the number, which is
            // how the "new user" registration shows up.
            if (number.equals(e.optString("from")) || number.equals(e.optString("data"))) {
                // get keeps JSON objects as objects, so they print as compact JSON like the
                // expected lines.
                seen.append(e.getString("event")).append(' ').append(e.get("data")).append('\n');
            }
        }
        return seen.toString();
    }

    static void awaitSeen(String number, String what) throws Exception {
        BankServer.await(what, () -> {
            try {
                return seenFrom(number).contains(what);
            } catch (Exception e) {
                // The await predicate cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void sendsReachTheServerAsTheirEventsFromBothHelpers() throws Exception {
        handler = new SocketHandler(RuntimeEnvironment.getApplication());
        assertTrue(handler.getConnect(AppCommonValues.socket_url, "919000000071"));
        // Connecting completes asynchronously; sends wait until the server has logged the
        // registration.
        awaitSeen("919000000071", "new user 919000000071");
        assertTrue(handler.isSocketConnected());
        handler.send("AGT1", "hello");
        handler.sendPrivateChat("psst", "AGT2");
        handler.sendGroupChat(new ArrayList<>(Arrays.asList("AGT1", "AGT2")), "all");
        // Waiting for group-chat, the last send, before comparing the whole sequence.
        awaitSeen("919000000071", "group-chat");
        // SocketHandler.sendPrivateChat takes message then receiver, while SocketClass takes
        // receiver then message; both give the same envelope.
        assertEquals("new user 919000000071\n"
                + "send message {\"customer\":\"AGT1\",\"message\":\"hello\"}\n"
                + "private-chat {\"customer\":\"AGT2\",\"message\":\"psst\"}\n"
                + "group-chat {\"receivers\":[\"AGT1\",\"AGT2\"],\"message\":\"all\"}\n", seenFrom("919000000071"));

        // SocketClass connects to the URL and port set on it (one trailing slash dropped), not to socket_url.
        URI base = URI.create(AppCommonValues.socket_url);
        socketClass = new SocketClass();
        // The trailing slash is part of the test: SocketClass drops one before joining the port.
        socketClass.setSocketURL(base.getScheme() + "://" + base.getHost() + "/");
        socketClass.setSocketPort(String.valueOf(base.getPort()));
        // socket_url points at an unreachable address during createSocket, so registration proves
        // the set URL and port were used; finally restores it.
        AppCommonValues.socket_url = "http://127.0.0.1:9";
        try {
            socketClass.createSocket("919000000072", (event, message) -> { });
        } finally {
            AppCommonValues.socket_url = base.toString();
        }
        awaitSeen("919000000072", "new user 919000000072");
        socketClass.send("AGT1", "hi");
        // A JSONObject message is nested as an object in the envelope rather than turned into a
        // string.
        socketClass.send("AGT1", new JSONObject().put("type", "chat"));
        socketClass.sendPrivateChat("AGT2", "psst");
        socketClass.sendGroupChat(new ArrayList<>(Arrays.asList("AGT3")), "all");
        awaitSeen("919000000072", "group-chat");
        assertEquals("new user 919000000072\n"
                + "send message {\"customer\":\"AGT1\",\"message\":\"hi\"}\n"
                + "send message {\"customer\":\"AGT1\",\"message\":{\"type\":\"chat\"}}\n"
                + "private-chat {\"customer\":\"AGT2\",\"message\":\"psst\"}\n"
                + "group-chat {\"receivers\":[\"AGT3\"],\"message\":\"all\"}\n", seenFrom("919000000072"));
    }
}
