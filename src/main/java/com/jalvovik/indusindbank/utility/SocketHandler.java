/*
 * Wraps one socket.io connection for the app and turns incoming messages into app-local
 * broadcasts. getConnect opens the connection through the shared library in AppCommonValues and
 * stores the Socket both in this instance and in AppCommonValues.socket. The send methods emit
 * JSON objects that pair a receiver with a message string. Incoming events arrive through the
 * SocketListener callback onReceive, which hands the text to parseJsonObject. That method checks a
 * fixed, ordered list of keywords and sends a broadcast whose action and extras tell activities
 * what happened. getConnect must succeed on an instance before its socket field can be used.
 */
package com.jalvovik.indusindbank.utility;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvovik.indusindbank.common.AppCommonValues;
import com.socket.SocketLibrary;
import com.socket.SocketListener;

import io.socket.client.Socket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketHandler implements SocketListener {
    private Context mContext;
    private SocketLibrary socketLib;
    /**
     * Null until getConnect succeeds; isSocketConnected and disconnect treat null as not
     * connected.
     */
    private Socket socket;

    public SocketHandler(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * A true result only means startSocket returned without throwing; isSocketConnected reports
     * whether the link is actually up.
     */
    public boolean getConnect(String socketUrl, String mCookie) {
        socketLib = new SocketLibrary();
        AppCommonValues.keepActivityLive();
        try {
            // The chained assignment puts the same Socket in the field and the shared static, so
            // send (which uses the static) and the other methods (which use the field) emit on one
            // connection.
            socket = AppCommonValues.socket = AppCommonValues.socketLib.startSocket(socketUrl, AppCommonValues.socket_path, mCookie, this);
            Log.e("socket", "socket connected");
            return true;


        } catch (Exception e) {
            // Any exception from startSocket is logged and reported as false; the field keeps its
            // earlier value.
            Log.e("SocketHandler ", e.getLocalizedMessage());

            return false;
        }
    }

    /**
     * Emits event "send message" with payload {customer: receiver, message: jsonStr}; jsonStr goes
     * out as a plain string, not nested JSON.
     */
    public void send(String receiver, String jsonStr) {
        JSONObject json = new JSONObject();
        try {
            json.put("customer", receiver);
            json.put("message", jsonStr);
            // Uses AppCommonValues.socket, so this works even on an instance whose own field is
            // null, as long as some connection was stored there.
            AppCommonValues.socket.emit("send message", json);
        } catch (JSONException e) {
        }
    }

    public boolean isSocketConnected() {
        if (socket != null) {
            if (socket.connected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Emits event "group-chat" with {receivers: [...], message}; receiver order is kept, and an
     * empty list sends an empty array.
     */
    public void sendGroupChat(ArrayList<String> receivers, String jsonStr) {

        JSONObject json = new JSONObject();
        JSONArray receiversjson = new JSONArray();
        for (String receiver : receivers) {
            receiversjson.put(receiver);
        }
        try {
            json.put("receivers", receiversjson);
            json.put("message", jsonStr);
            socket.emit("group-chat", json);
        } catch (JSONException e) {
        }

    }

    /**
     * Same payload shape as send, but emitted on this instance's socket under event
     * "private-chat".
     */
    public void sendPrivateChat(String jsonStr, String receiver) {

        JSONObject json = new JSONObject();
        try {
            json.put("customer", receiver);
            json.put("message", jsonStr);
            socket.emit("private-chat", json);
        } catch (JSONException e) {
        }
    }

    public void disconnect() {
        if (socket != null) {
            // Closes only a live connection; the field is kept, so isSocketConnected afterwards
            // returns false.
            if (socket.connected()) socket.close();
        }

    }

    @Override
    public void onReceive(String event, JSONObject request) {
        try {
            // A payload without "msg" throws here and the event is silently dropped; a missing
            // "nick" becomes an empty sender id instead.
            String msg = request.getString("msg");
            String senderId = request.optString("nick");
            Log.e("socketmsg", msg);
            // Exceptions from parsing are swallowed too, e.g. a "fileUpload" text with fewer than
            // three '#' parts.
            parseJsonObject(msg, senderId, event);
        } catch (Exception e) {

        }

    }

    private void sendAppBroadcast(Intent intent) {
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    private void parseJsonObject(String msg, String senderId, String event) {
        Log.e("message", msg);
        // Checks run in order and the first keyword found wins, so a text containing both
        // "hangup#" and "hold" is sent only as a hangup.
        if (msg.contains("hangup#")) {
            Intent intent = new Intent("hangUpBroadcast");
            intent.putExtra("hangUpBroadcast", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("incoming_call#received")) {
            Intent intent = new Intent("receiveCallBroadcast");
            intent.putExtra("receiveCallBroadcast", true);
            sendAppBroadcast(intent);
        } else if (msg.contains("missed#")) {
            Intent intent = new Intent("missedCall");
            intent.putExtra("missedCall", true);
            sendAppBroadcast(intent);
        } else if (msg.contains("verificationStatus#")) {
            Intent intent = new Intent("verificationStatus");
            intent.putExtra("verificationStatus", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("uploadPOIDocument")) {
            Intent intent = new Intent("uploadPOIDocument");
            intent.putExtra("uploadPOI", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("uploadPOADocument")) {
            Intent intent = new Intent("uploadPOADocument");
            intent.putExtra("uploadPOA", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("confirmOnboardingDetails")) {
            Intent intent = new Intent("confirmOnboardingDetails");
            intent.putExtra("confirmOnboarding", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("fileUpload")) {
            // Split on '#': "fileUpload#url#title" yields fileUrl "url" and fileTitle "title".
            String fileURL = msg.split("#")[1];
            String title = msg.split("#")[2];
            Intent intent = new Intent("fileUploadBroadcast");
            intent.putExtra("fileUrl", fileURL);
            intent.putExtra("fileTitle", title);
            sendAppBroadcast(intent);
        } else if (msg.contains("unhold")) {
            Intent intent = new Intent("holdCallBroadcast");
            intent.putExtra("isOnHold", false);
            sendAppBroadcast(intent);
        } else if (msg.contains("hold")) {
            Intent intent = new Intent("holdCallBroadcast");
            intent.putExtra("isOnHold", true);
            intent.putExtra("holdMsg", msg);
            Log.e("hold", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("ThreeWay#")) {
            Intent intent = new Intent("multiwayCall");
            intent.putExtra("multiwayCall", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("claimSave")) {
            Intent intent = new Intent("claim");
            intent.putExtra("claim", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("clServEng")) {
            Intent intent = new Intent("clServEng");
            intent.putExtra("claim", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("schedule_call_claim")) {
            Intent intent = new Intent("schedule_call");
            intent.putExtra("schedule_call", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("queuecall")) {
            Intent intent = new Intent("queuecallBroadcast");
            intent.putExtra("queuecall", msg);
            sendAppBroadcast(intent);
        } else if (msg.contains("forceLogout")) {
            // Sent through the current activity rather than mContext, with the package set by hand
            // to the same effect as sendAppBroadcast.
            Intent intent = new Intent("socketElseWhereLogin");
            intent.putExtra("socketElseWhereLogin", true);
            intent.setPackage(mContext.getPackageName());
            AppCommonValues.currentActivity.sendBroadcast(intent);
        } else if (event.equalsIgnoreCase("private-chat") || (event.equalsIgnoreCase("group-chat"))) {
            Intent chatintent = new Intent("chatMsgBroadcast");
            chatintent.putExtra("chatType", event);
            chatintent.putExtra("senderId", senderId);
            chatintent.putExtra("chatMsg", msg);
            sendAppBroadcast(chatintent);
        }
    }


}
