/*
 * Measures download speed by streaming a 5 MB test file from the app's server on a worker thread
 * and showing the result on a speedometer gauge and two text labels. The worker counts bytes one
 * read at a time and roughly every 300 ms posts a SpeedInfo to a Handler on the main thread. That
 * Handler alone updates the views, and after the last byte it picks a verdict from the last gauge
 * value. A connectivity receiver posts a no-network message when the network drops and restarts
 * the worker when it returns. The retest button resets the labels and starts a new worker once the
 * old one has ended.
 */
package com.jalvovik.indusindbank.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.components.Indicators.ImageIndicator;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.RootUtil;
import com.jalvovik.indusindbank.utility.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CheckBandwidth extends AppCompatActivity implements View.OnClickListener {

    /**
     * Values for Message.what that the handler switches on: a periodic status with a SpeedInfo in
     * obj, the connection time in arg1, the final result, and no network.
     */
    private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    /**
     * Static, so it outlives this activity for the whole process. It is set to 1 after the first
     * completed test and is not reset by retest, so later back presses go straight to the default
     * behaviour.
     */
    static int checkBandWidthComplete = 0;
    /**
     * Last gauge value in kbps, parsed back from the formatted text and so rounded to two
     * decimals. The completion verdict reads it, and retest sets it to 0.
     */
    float flagspeed;
    SpeedView speedView;
    TextView tv_bandwidthspeed, tv_message;
    ImageView ivBack;
    ImageIndicator imageIndicator;
    private final int MSG_NO_NETWORK_STATUS = 3;
    Button bt_retest;
    /**
     * Both factors equal 1/1024, so kilobits = bytes per second × 8 / 1024 and megabits = kilobits
     * / 1024.
     */
    private static final double KILOBIT_TO_MEGABIT = 0.0009765625D;
    private static final double BYTE_TO_KILOBYTE = 0.0009765625D;
    /**
     * A Thread can be started only once, so each restart wraps the same workerRunnable in a fresh
     * Thread and stores it here.
     */
    Thread workerThread;

    Handler handler;
    Runnable workerRunnable;
    /**
     * The file is fetched from base_url. Its size is assumed to be EXPECTED_SIZE_IN_BYTES only
     * when computing progress.
     */
    String testFileUrl = AppCommonValues.base_url + "/IndusindWeb/images/serviceicon/5mb.jpg";
    InternetCheckReceiver internetCheckReceiver;


    /**
     * The update interval.  This is the number of milliseconds before a status update is sent to the UI.
     */
    private static final int UPDATE_THRESHOLD = 300;

    /**
     * The expected length of the downloadable object, used for the progress.
     */
    private static final int EXPECTED_SIZE_IN_BYTES = 1048576 * 5;
    private DecimalFormat mDecimalFormater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_bandwidth);

        bt_retest = findViewById(R.id.bt_retest);
        tv_bandwidthspeed = findViewById(R.id.tv_bandwidthspeed);
        ivBack = findViewById(R.id.ivBack);
        tv_bandwidthspeed.setText("Checking bandwidth");
        tv_message = findViewById(R.id.tv_message);
        tv_message.setText("Please wait...");
        speedView = findViewById(R.id.speedView);
        ivBack.setOnClickListener(this);

        // A point as the decimal separator in every locale, so flagspeed can be parsed back.
        mDecimalFormater = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        if (internetCheckReceiver == null) {
            internetCheckReceiver = new InternetCheckReceiver();
        }
        // Created on the main thread in onCreate, so handleMessage runs there and may touch views.
        // The worker thread only sends it messages.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("handler", msg.what + "");
                switch (msg.what) {
                    case MSG_UPDATE_STATUS:
                        SpeedInfo info = (SpeedInfo) msg.obj;
                        Log.e("MSG_UPDATE_STATUS", info.toString());
                        tv_bandwidthspeed.setText(mDecimalFormater.format(info.kilobits));
                        // Formatting and parsing again rounds the value, for example 101.5625
                        // becomes "101.56" and then 101.56. This is the value the gauge and the
                        // later verdict use.
                        flagspeed = Float.parseFloat(mDecimalFormater.format(info.kilobits));
                        Log.e("MSG_UPDATE_STATUS", flagspeed + "");
                        if (flagspeed >= 101 && flagspeed <= 300) {
                            tv_bandwidthspeed.setText("Current Speed: " + flagspeed + " kbps");
                            tv_message.setText("We are checking connection speed...");
                            speedView.setSpeedAt(flagspeed);
                        } else if (flagspeed >= 301) {
                            tv_bandwidthspeed.setText("Current Speed: " + flagspeed + " kbps");
                            tv_message.setText("We are checking connection speed...");
                            speedView.setSpeedAt(flagspeed);
                        } else if (flagspeed <= 100) {
                            tv_bandwidthspeed.setText("Current Speed: " + flagspeed + " kbps");
                            tv_message.setText("We are checking connection speed...");
                            speedView.setSpeedAt(flagspeed);
                        }

                        // arg1 is the percent of the expected 5 MB read so far; the bar runs to
                        // 10000.
                        setProgress(msg.arg1 * 100);
                        break;
                    case MSG_UPDATE_CONNECTION_TIME:
                        break;
                    case MSG_COMPLETE_STATUS:
                        SpeedInfo finalInfo = (SpeedInfo) msg.obj;
                        Log.e("MSG_COMPLETE_STATUS", finalInfo.toString());

                        // The verdict uses flagspeed from the last status update, not finalInfo. If
                        // the download ends before the first 300 ms update, it keeps its earlier
                        // value (0 at start or after a retest). Above 300 and below 501 falls to
                        // the last branch.
                        if (flagspeed > 100 && flagspeed <= 300) {
                            tv_message.setText("Bandwidth seems decent enough to make a video call. There may be occasional disruptions.");
                        } else if (flagspeed >= 501) {
                            tv_message.setText("The quality of your connection is excellent to initiate the call");
                        } else if (flagspeed <= 100) {
                            tv_message.setText("The quality of your connection seems to be very poor. Please use alternative connection for better call quality");
                        } else {
                            tv_message.setText("The quality of your connection is decent enough to initiate the call");
                        }

                        // The back button checks this before letting the screen close normally.
                        checkBandWidthComplete = 1;
                        setProgressBarVisibility(false);
                        break;

                    case MSG_NO_NETWORK_STATUS:
                        speedView.setSpeedAt(0.0f);
                        tv_bandwidthspeed.setText("* " + "No internet available");
                        tv_message.setText("Unable to check bandwidth");
                        Log.e("MSG_NO_NETWORK_STATUS", "3");
                }
                super.handleMessage(msg);

            }
        };

        // One Runnable is shared by the first start in onCreate, the connectivity receiver and
        // retest. Each run starts a fresh download with its own local counters.
        workerRunnable = new Runnable() {
            @Override
            public void run() {

                InputStream in = null;
                int bytesIn = 0;
                try {

                    Log.e("workerRunnable", "downloading started");
                    long timeStart = System.currentTimeMillis();

                    //create the new connection
                    URL url = new URL(testFileUrl);
                    URLConnection conn = url.openConnection();

                    // Caching is off so the timing reflects the network rather than a stored copy.
                    conn.setUseCaches(false);

                    // This covers only openConnection and setUseCaches. The request itself goes
                    // out when getInputStream is called on the next step.
                    long connectTime = System.currentTimeMillis() - timeStart;

                    //pull file
                    in = conn.getInputStream();

                    //send update
                    Message connectionMsg = Message.obtain(handler, MSG_UPDATE_CONNECTION_TIME);
                    connectionMsg.arg1 = (int) connectTime;
                    handler.sendMessage(connectionMsg);

                    //read the file byte by byte and drop it
                    long downloadStart = System.currentTimeMillis();
                    long updateTime = System.currentTimeMillis();
                    long updateDeltaTime = 0;

                    //bytes read since the last update
                    int deltaTmpBytesIn = 0;

                    //read until there's no more file
                    while (in.read() != -1) {
                        bytesIn++;
                        deltaTmpBytesIn++;

                        //send a status update once the update interval has passed
                        if (updateDeltaTime >= UPDATE_THRESHOLD) {

                            //calculate and send message for the status update
                            Message infoMsg = Message.obtain(handler, MSG_UPDATE_STATUS, calculate(updateDeltaTime, deltaTmpBytesIn));
                            // This is the percentage of the expected 5,242,880 bytes. For example,
                            // 1,048,576 bytes read gives 20, and a larger file can push it past
                            // 100.
                            infoMsg.arg1 = (int) ((double) bytesIn / EXPECTED_SIZE_IN_BYTES * 100D);
                            infoMsg.arg2 = bytesIn;
                            handler.sendMessage(infoMsg);

                            //reset the deltas
                            updateTime = System.currentTimeMillis();
                            deltaTmpBytesIn = 0;
                        }

                        //update the delta
                        updateDeltaTime = System.currentTimeMillis() - updateTime;
                    }

                    //finish it up...
                    long downloadTime = (System.currentTimeMillis() - downloadStart);
                    // calculate divides by this value, so a download finishing within the same
                    // millisecond is clamped to 1 ms to avoid division by zero.
                    if (downloadTime == 0) {
                        downloadTime = 1;
                    }

                    // The final speed is averaged over the whole download, and arg1 carries the
                    // total byte count.
                    Message infoMsg = Message.obtain(handler, MSG_COMPLETE_STATUS, calculate(downloadTime, bytesIn));
                    infoMsg.arg1 = bytesIn;
                    handler.sendMessage(infoMsg);
                }  catch (MalformedURLException e) {
                } catch (IOException e) {
                    // A timeout or a server error shows the screen's failure state.
                    handler.sendEmptyMessage(MSG_NO_NETWORK_STATUS);
                } catch (Exception e) {
                } finally {
                    // Runs on success and on every caught failure, so the stream is closed
                    // whichever path was taken.
                    if(in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                }

            }
        };
        // The first test begins as soon as the screen is created, before any button is pressed.
        workerThread = new Thread(workerRunnable);
        workerThread.start();

        // Registered here and unregistered in onDestroy, so connectivity changes are handled for
        // the activity's whole lifetime.
        this.registerReceiver(internetCheckReceiver,
                new IntentFilter(
                        ConnectivityManager.CONNECTIVITY_ACTION));
        bt_retest.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation. On a rooted device it shows a dialog that
        // exits the app.
        boolean isDeviceNotRooted = RootUtil.isDeviceNotRooted();
        if (!isDeviceNotRooted) {
            Util.showAlertDialogAndExitApp(this, "This device is rooted. You can't use this app.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(internetCheckReceiver);

    }

    /**
     * The handler reads kilobits. downspeed holds bytes per second and megabits is kilobits /
     * 1024.
     */
    private static class SpeedInfo {
        public double kilobits = 0;
        public double megabits = 0;
        public double downspeed = 0;
    }

    /**
     * When the network is gone it posts MSG_NO_NETWORK_STATUS so the gauge resets to 0. When a
     * network is present it starts a new worker only if the previous one has ended, so a broadcast
     * during a download never starts a second one.
     */
    public class InternetCheckReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isInternetAvailable = isNetworkAvailable();
            if (!isInternetAvailable) {
                Message noNetworkMsg = Message.obtain(handler, MSG_NO_NETWORK_STATUS);
                handler.sendMessage(noNetworkMsg);
            } else {
                if (!workerThread.isAlive()) {
                    workerThread = new Thread(workerRunnable);
                    workerThread.start();
                }
            }
        }
    }

    /**
     * Bytes per second are computed by integer division before scaling. For 30,000 bytes in 300
     * ms, 30000/300 = 100, times 1000 gives 100,000, and kilobits is 100,000 × 8 / 1024 = 781.25.
     * For 1,000 bytes in 300 ms the quotient truncates to 3, giving 3,000.
     */
    private SpeedInfo calculate(final long downTime, final long bytesIn) {

        SpeedInfo info = new SpeedInfo();
        // downTime must not be zero. Status updates pass at least 300 ms, and the final call
        // clamps to 1 ms.
        long bytespersecond = (bytesIn / downTime) * 1000;
        double kilobits = bytespersecond * 8 * BYTE_TO_KILOBYTE;
        info.downspeed = bytespersecond;
        info.kilobits = kilobits;
        // In the 781.25 kbps example, 781.25 / 1024 is about 0.763 megabits.
        info.megabits = kilobits * KILOBIT_TO_MEGABIT;
        return info;

    }

    @Override
    public void onClick(View v) {
        // Retest resets the labels and gauge to their starting state. A new thread starts only if
        // the old one is no longer alive at the second check; otherwise the running download
        // continues and its updates keep arriving.
        if (v == bt_retest) {
            if (workerThread.isAlive()) {
                workerThread.interrupt();
            }
            handler.removeCallbacks(workerRunnable);

            tv_bandwidthspeed.setText("Checking bandwidth");
            tv_message.setText("Please wait...");
            // Cleared so the completion verdict does not use the previous test's speed if the next
            // download finishes before its first status update.
            flagspeed = 0;
            speedView.setSpeedAt(flagspeed);

            if (!workerThread.isAlive()) {
                workerThread = new Thread(workerRunnable);
                workerThread.start();
            }

        }
        // The back arrow finishes with a slide animation whether or not a test is still running.
        if (v == ivBack) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }


    }

    @Override
    public void onBackPressed() {
        // Once a test has completed, back behaves normally. Before that, the worker is stopped
        // where possible and the activity finishes.
        if (checkBandWidthComplete == 1) {
            super.onBackPressed();
        } else {
            if (workerThread.isAlive()) {
                handler.removeCallbacksAndMessages(workerRunnable);
                try {
                    if (workerThread.isAlive()) {
                        workerThread.suspend();
                    }
                    if (workerThread.isAlive()) {
                        workerThread.interrupt();
                    }
                } catch (Exception e) {
                }
                finish();
            } else {
                try {
                    handler.removeCallbacksAndMessages(workerRunnable);
                    workerThread.interrupt();
                    finish();
                } catch (Exception e) {
                }
            }
            super.onBackPressed();
        }

    }

    /**
     * Check the device's active network connection
     *
     * @return true if the device is connected to the network and false if it is not
     */
    private boolean isNetworkAvailable() {
        boolean available = false;
        //First, check the Network Info
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        //If there is a network we will then check if we can connect to an active network
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            available = true;
        }
        // Otherwise there is no connected network so we return false
        return available;
    }
}
