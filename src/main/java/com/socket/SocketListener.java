package com.socket;

import org.json.JSONObject;

/**
 * Receives the chat events SocketLibrary reads from the socket.io connection.
 */
public interface SocketListener {

    /**
     * Called on the socket's own thread for every "private", "private-chat" and "group-chat"
     * event.
     *
     * @param event   name of the event, e.g. "private"
     * @param message the event's JSON body, e.g. {"msg": "...", "nick": "..."}
     */
    void onReceive(String event, JSONObject message);
}
