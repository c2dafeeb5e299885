/*
 * Opens a Socket.IO client connection for a customer and passes incoming system and chat messages
 * to a caller-supplied SocketListener. For https URLs, startSocket switches the client to TLS on a
 * fresh, non-shared connection. It then creates the socket, attaches six event listeners and
 * connects. On connect it announces the customer id with a "new user" emit. The listeners live in
 * instance fields, so each call replaces those stored by the previous call.
 */
package com.socket;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class SocketLibrary {

    /**
     * start socket connection
     * @param url socket url
     * @param custId customer id
     * @return socket connected
     */
    public Socket startSocket(String url, String path, final String custId, final SocketListener listener) {

        // Each of the three caught exceptions prints a stack trace and falls through to the null
        // return, so callers must check the result for null.
        try {
            final Socket mSocket;
            IO.Options options = new IO.Options();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the JVM defaults; it becomes the
            // client's default context even for non-https URLs.
            sslContext.init(null, null, new SecureRandom());
            IO.setDefaultSSLContext(sslContext);
            if(url.startsWith("https://")){
                System.out.println(">>>>>>>>>> secured <<<<<<<<");
                options.secure = true;
                options.sslContext = sslContext;
                options.port = 443;
                // forceNew with multiplex off gives each call its own connection manager instead
                // of reusing one already open for the same URL.
                options.forceNew = true;
                options.multiplex = false;
                // The three-argument overload passes an empty path, which keeps the client's
                // default; a custom path is applied only to https URLs.
                if(!"".equals(path)){
                    options.path = path;
                }
            }
            options.reconnection = true;
            mSocket = IO.socket(url, options);

            connectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("socket >>>>>>>>>> " + mSocket);
                    // The server's acknowledgement is only printed; nothing is passed back to the
                    // listener.
                    mSocket.emit("new user", custId, new Ack() {
                        @Override
                        public void call(Object... args) {
                            System.out.println("new user :" + Arrays.toString(args));
                        }
                    });
                }
            };

            disconnectedCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("disconnected");
                }
            };

            errorCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    System.out.println("error :" + Arrays.toString(args));
                }
            };


            systemCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Assumes the first argument is a JSONObject; any other payload throws
                    // ClassCastException, and no arguments at all throw
                    // ArrayIndexOutOfBoundsException.
                    JSONObject object = (JSONObject) args[0];
                    System.out.println("system :" + object.toString());
                    // The tag passed to onReceive matches the event name, so the listener tells
                    // the three kinds apart by this string.
                    listener.onReceive("private", object);
                }
            };

            privateChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject object = (JSONObject) args[0];
                    System.out.println("private chat :" + object.toString());
                    listener.onReceive("private-chat", object);
                }
            };

            groupChatCallback = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    JSONObject object = (JSONObject) args[0];
                    System.out.println("group chat :" + object.toString());
                    listener.onReceive("group-chat", object);
                }
            };

            // Registering before connect() makes sure the connect event, which sends the customer
            // id, is not missed.
            mSocket.on("connect", connectedCallback)
                    .on("disconnect", disconnectedCallback)
                    .on("error", errorCallback)
                    .on("private", systemCallback)
                    .on("private-chat", privateChatCallback)
                    .on("group-chat", groupChatCallback);

            mSocket.connect();
            return mSocket;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * These six fields are overwritten on every startSocket call; sockets from earlier calls keep
     * the listener objects they were given.
     */
    private Emitter.Listener connectedCallback;
    private Emitter.Listener disconnectedCallback;
    private Emitter.Listener errorCallback;

    private Emitter.Listener systemCallback;
    private Emitter.Listener privateChatCallback;
    private Emitter.Listener groupChatCallback;



    /**
     * Passing an empty path keeps the client's default path.
     */
    public Socket startSocket(String url, String custId, SocketListener listener){
        return startSocket(url, "", custId, listener);
    }

    /**
     * Accepts every hostname by always returning true.
     */
    public static class RelaxedHostNameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

}
