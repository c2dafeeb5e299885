/*
 * Wraps a socket connection held in AppCommonValues.socket. createSocket joins the URL and port
 * set here and starts the socket through AppCommonValues.socketLib with a query and listener. The
 * send methods put a recipient or recipient list and a message into a JSON object and emit it
 * under an event name, and removeSocket disconnects. setSocketURL must come before createSocket,
 * and createSocket before any send.
 */
package com.jalvovik.indusindbank.utility;

import android.util.Log;

import com.jalvovik.indusindbank.common.AppCommonValues;
import com.socket.SocketListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketClass {

    String socketURL;
    String socketPort;

    public void setSocketURL(String socketURL) {
        if (socketURL.endsWith("/")) {
            this.socketURL = socketURL.substring(0, socketURL.length() - 1);
        }else{
            this.socketURL = socketURL;
        }
    }

    public String getSocketURL() {
        return socketURL;
    }

    public String getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(String socketPort) {
        this.socketPort = socketPort;
    }

    public void createSocket(String query, SocketListener socketListener) throws Exception {
        // With no URL set, getSocketURL() returns null and this call throws NullPointerException
        // instead of the exception below.
        if (getSocketURL().equalsIgnoreCase("")) {
            throw new Exception("socketURL is empty", new Throwable("You must set socketURL property of RankWebRTC"));
        }
        String socket_url = this.socketURL + ":" + this.socketPort;

        // The socket is stored in the shared AppCommonValues.socket, which every send method and
        // removeSocket use.
        AppCommonValues.socket = AppCommonValues.socketLib.startSocket(socket_url,query,socketListener);
        Log.e("socket", "socket created");
    }

    public void send(String to, String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer", to);
            jsonObject.put("message",data);
        } catch (JSONException e) {
        }
        AppCommonValues.socket.emit("send message",jsonObject);
    }
    public void send(String to, JSONObject data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer", to);
            // Unlike the String overload, the message goes in as a nested JSON object rather than
            // text.
            jsonObject.put("message",data);
        } catch (JSONException e) {
        }
        AppCommonValues.socket.emit("send message",jsonObject);
    }

    public void sendPrivateChat(String to,String data){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer", to);
            jsonObject.put("message",data);
        } catch (JSONException e) {
        }
        AppCommonValues.socket.emit("private-chat",jsonObject);
    }
    public void sendGroupChat(ArrayList<String> to,String data){
        JSONObject jsonObject = new JSONObject();
        // Recipients are sent as an array under "receivers", not under "customer".
        JSONArray jsonArray = new JSONArray(to);
        try {
            jsonObject.put("receivers", jsonArray);
            jsonObject.put("message",data);
        } catch (JSONException e) {
        }
        AppCommonValues.socket.emit("group-chat",jsonObject);
    }

    public void removeSocket(){
        // Does nothing before createSocket; after disconnect the shared field still holds the
        // socket.
        if(AppCommonValues.socket!=null){
            AppCommonValues.socket.disconnect();
        }
    }
}
