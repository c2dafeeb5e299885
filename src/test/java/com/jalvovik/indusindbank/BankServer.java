/*
 * Manages the external Node server the tests run against and gives them helpers around it. start
 * is the single entry point, and every other call reaches it through call. The server is therefore
 * launched lazily on first use, and its URL is kept in a system property for the rest of the JVM.
 * call sends plain HTTP requests, requests and lastRequest filter the server's request log, and
 * await is the looper-driving wait that Session and the tests build on.
 */
package com.jalvovik.indusindbank;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the bank server stand-in (stubs/server) once per test JVM on a free port of 127.0.0.1 and
 * points the app at it through the bank.base_url setting, unless that setting already names a
 * running stand-in. Also lets tests talk to the stand-in's /stub/ requests and run the main looper
 * until a screen shows what they wait for.
 */
public final class BankServer {

    private BankServer() {
    }

    /** The stand-in's base URL, starting it if no test started it yet. */
    public static synchronized String start() throws Exception {
        // The property doubles as the record of a running server: once it is set, here or from
        // outside the JVM, no process is launched. The method is synchronized, so two threads
        // cannot both see it empty and start two servers.
        String base = System.getProperty("bank.base_url");
        if (base != null && !base.isEmpty()) {
            return base;
        }
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so the
        // Node process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File log = new File("target/bank-server.log");
        // Both output streams go to the log file, which the loop below reads to learn when the
        // server is ready.
        Process node = new ProcessBuilder("/usr/bin/node", "stubs/server/server.js", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        // The hook kills the Node process when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(node::destroy));
        long deadline = System.currentTimeMillis() + 20000;
        while (!Files.readString(log.toPath()).contains("listening")) {
            // If the process has exited, or 20 s pass without "listening" in its log, start fails
            // at once and puts the log text in the message.
            if (!node.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the stand-in did not start: " + Files.readString(log.toPath()));
            }
            Thread.sleep(50);
        }
        base = "http://127.0.0.1:" + port;
        System.setProperty("bank.base_url", base);
        return base;
    }

    /** Starts the stand-in if need be and puts it back to its data file's state. */
    public static void reset() throws Exception {
        call("POST", "/stub/reset", null);
    }

    /** GET or POST (with a JSON body) one of the stand-in's own requests, e.g. "/stub/otp?mobile=…". */
    public static String call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream for status 400 and above, so those bodies
        // are read from the error stream and returned like any other.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The REST requests the stand-in logged for an endpoint (e.g. "login"), oldest first. */
    public static List<JSONObject> requests(String endpoint) throws Exception {
        JSONArray log = new JSONArray(call("GET", "/stub/log", null));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < log.length(); i++) {
            // Only exact path matches count; for example, endpoint "login" keeps entries whose
            // path is "/api/login", and entries without a path read as the empty string and never
            // match.
            if (("/api/" + endpoint).equals(log.getJSONObject(i).optString("path"))) {
                found.add(log.getJSONObject(i));
            }
        }
        return found;
    }

    /** The last REST request the stand-in logged for an endpoint, or null. */
    public static JSONObject lastRequest(String endpoint) throws Exception {
        List<JSONObject> found = requests(endpoint);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, for at most 60 s. Frames come
     * only as the clock moves, so endless animations (the dashboard's slider) don't hold it.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        long deadline = System.currentTimeMillis() + 60000;
        // The condition is tested before each step, so one that already holds returns at once. The
        // deadline is measured in wall-clock time, while each step advances the looper clock by
        // 100 ms and sleeps 20 ms of real time so other threads can post their results.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
