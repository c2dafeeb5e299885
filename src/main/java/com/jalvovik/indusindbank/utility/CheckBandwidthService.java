/*
 * Measures download speed by fetching one image from the app's base URL on a worker thread and
 * counting its bytes. The worker posts a sample to the main-thread Handler each time at least 300
 * ms of reading has passed. It posts a final message at the end of the stream or on an I/O
 * failure. The Handler keeps the last sample in flagspeed; on completion it turns that into the
 * static speedFlag, sets checkBandWidthComplete and stops the service. A connectivity receiver,
 * registered in onCreate and removed in onDestroy, restarts the download when the network returns
 * and the worker has finished.
 */
package com.jalvovik.indusindbank.utility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jalvovik.indusindbank.common.AppCommonValues;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class CheckBandwidthService extends Service {
    /**
     * Message codes shared by workerRunnable and handler; MSG_UPDATE_CONNECTION_TIME has no case
     * in the switch and goes to the default branch.
     */
    private final int MSG_UPDATE_STATUS = 0;
    private final int MSG_UPDATE_CONNECTION_TIME = 1;
    private final int MSG_COMPLETE_STATUS = 2;
    private final int MSG_NO_NETWORK_STATUS = 3;
    private static final double BYTE_TO_KILOBYTE = 1.0 / 1024.0;
    private static final double KILOBIT_TO_MEGABIT = 1.0 / 1024.0;
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes, used only to turn the bytes read so far into a
     * percentage, so it does not limit how much is downloaded.
     */
    private static final int EXPECTED_SIZE_IN_BYTES = 1024 * 1024 * 5;
    /**
     * Length of a sampling window in milliseconds: a speed sample is posted once at least this
     * long has passed since the window began.
     */
    private static final int UPDATE_THRESHOLD = 300;

    /**
     * Decimal formatter for formatting double values to 2 decimals
     */
    private DecimalFormat mDecimalFormater;

    /**
     * File url to download
     */
    String url = AppCommonValues.base_url + "/BankWeb/images/serviceicon/5mb.jpg";
    
    /**
     * Set to 1 when a completion message is handled; nothing here resets it.
     */
    static int checkBandWidthComplete;
    /**
     * Read by other code: false only when the last sampled speed was 100 kilobits per second or
     * less.
     */
    public static boolean speedFlag;
    InternetCheckReceiver internetCheckReceiver;
    /**
     * Replaced by InternetCheckReceiver when the previous download thread has finished.
     */
    Thread workerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, "We are checking connection speed...", Toast.LENGTH_SHORT).show();
        if(internetCheckReceiver == null) {
            internetCheckReceiver = new InternetCheckReceiver();
        }
        // A point as the decimal separator in every locale, so flagspeed can be parsed back.
        mDecimalFormater = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US));
        // The download starts before the receiver is registered; a connectivity broadcast that
        // arrives while it is still running starts no second thread because of the isAlive check
        // in onReceive.
        workerThread = new Thread(workerRunnable);
        workerThread.start();
        registerReceiver(internetCheckReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inner class to keep tracking of
     * updated download speed
     */
    private static class SpeedInfo {
        /**
         * Kilobits per second
         */
        public double kilobits = 0;
        /**
         * Megabits per second
         */
        public double megabits = 0;
        /**
         * Download speed in bytes per second
         */
        public double downspeed = 0;
    }

    /**
     * Last sampled speed in kilobits per second, rounded to two decimals; written only by handler,
     * and still 0 at completion if no 300 ms window closed, for example when the whole file
     * arrived faster than that.
     */
    float flagspeed;
    Runnable workerRunnable = new Runnable() {
        public void run() {
            InputStream inputStream = null;

            try {
                Log.e("workerRunnable", "downloading started");
                URL downloadUrl = new URL(url);
                // Only openConnection() lies between the two timestamps, so conectTime does not
                // include the time spent in getInputStream().
                final long TimeBefore = System.currentTimeMillis();
                URLConnection connection = downloadUrl.openConnection();
                connection.setUseCaches(false);
                long TimeAfter = System.currentTimeMillis();
                long conectTime = TimeAfter - TimeBefore;
                inputStream = connection.getInputStream();

                // Posting a message that connection is established
                Message connMsg = Message.obtain(handler, MSG_UPDATE_CONNECTION_TIME);
                connMsg.arg1 = (int) conectTime;
                handler.sendMessage(connMsg);

                int totalReaded = 0;
                final long startTime = System.currentTimeMillis();
                long windowStart = System.currentTimeMillis();
                int currentReaded = 0;
                long windowElapsed = 0;
                // read byte by byte until the end of the stream
                while (inputStream.read() != -1) {
                    totalReaded++;
                    currentReaded++;

                    // windowElapsed was computed after the previous byte, so the check sees the
                    // window as of that byte. Example: 30,000 bytes in a 300 ms window give 100
                    // bytes/ms × 1000 = 100,000 bytes/s, about 781.25 kilobits.
                    if (windowElapsed >= UPDATE_THRESHOLD) {
                        Message msg = Message.obtain(handler, MSG_UPDATE_STATUS,
                                calculate(windowElapsed, currentReaded));
                        // Share of the expected 5 MiB: 2,621,440 bytes read gives 50.
                        msg.arg1 = (int) (totalReaded / (double) EXPECTED_SIZE_IN_BYTES * 100);
                        msg.arg2 = totalReaded;
                        handler.sendMessage(msg);
                        // Starting a new window resets the byte count, so each sample covers only
                        // the bytes read since the previous one.
                        windowStart = System.currentTimeMillis();
                        currentReaded = 0;
                    }
                    windowElapsed = System.currentTimeMillis() - windowStart;
                }

                long downloadTime = (System.currentTimeMillis() - startTime);
                // calculate divides by this value, so a zero duration would throw
                // ArithmeticException; it is raised to 1 ms instead.
                if (downloadTime == 0) {
                    downloadTime = 1;
                }
                // telling everybody transfer completed
                Message complMsg = Message.obtain(handler, MSG_COMPLETE_STATUS,
                        calculate(downloadTime, totalReaded));
                complMsg.arg1 = totalReaded;
                handler.sendMessage(complMsg);
            } catch (MalformedURLException e) {
            } catch (IOException e) {
                // A failed download ends the check too; speedFlag then follows the last sample.
                handler.sendMessage(Message.obtain(handler, MSG_COMPLETE_STATUS, calculate(1, 0)));
            } catch (Exception e) {
            } finally {
                // trying to close the stream
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            Log.e("handler", msg.what + "");
            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                    // updating current downloading speed
                    SpeedInfo info = (SpeedInfo) msg.obj;
                    Log.e("MSG_UPDATE_STATUS", info.toString());

                    // Rounds kilobits to two decimals by formatting and parsing back; 781.2534
                    // becomes 781.25.
                    flagspeed = Float.parseFloat(mDecimalFormater.format(info.kilobits));

                    Log.e("MSG_UPDATE_STATUS", flagspeed + "");

                    if (flagspeed >= 101 && flagspeed <= 300) {
                    } else if (flagspeed >= 301) {
                    }
                    break;
                case MSG_COMPLETE_STATUS:
                    // complete
                    SpeedInfo finalInfo = (SpeedInfo) msg.obj;
                    Log.e("MSG_COMPLETE_STATUS", finalInfo.toString());
                    // The flags below are still set in this same call after stopSelf().
                    stopSelf();

                    // Every branch except flagspeed <= 100 gives true; for example 450 falls to
                    // the else branch and gives true, while 100 gives false.
                    if (flagspeed >= 301 && flagspeed <= 400) {
                        speedFlag = true;
                    } else if (flagspeed >= 501) {
                        speedFlag = true;
                    } else if (flagspeed <= 100) {
                        speedFlag = false;
                    } else {
                        speedFlag = true;
                    }

                    checkBandWidthComplete = 1;

                    break;
                case MSG_NO_NETWORK_STATUS:
                    Log.e("MSG_NO_NETWORK_STATUS", msg.what + "");
                    // Lost connectivity is only logged; the download thread is not stopped here.
                    super.handleMessage(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * byteCount / delta is long division and truncates before the ×1000. Example: 1,500 bytes over
     * 300 ms gives 5 × 1000 = 5,000 bytes/s, about 39.06 in kilobits.
     */
    private SpeedInfo calculate(final long delta, final long byteCount) {
        SpeedInfo info = new SpeedInfo();
        info.downspeed = ((byteCount / delta) * 1000);
        info.kilobits = ((info.downspeed) * 8 * BYTE_TO_KILOBYTE);
        // Continuing the example above, 39.0625 kilobits give about 0.038 megabits.
        info.megabits = (info.kilobits) * KILOBIT_TO_MEGABIT;
        return info;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, so onReceive no longer runs after this.
        unregisterReceiver(internetCheckReceiver);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as no network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public class InternetCheckReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(isNetworkAvailable()){
                // Only a finished thread is replaced, so at most one download runs at a time, and
                // each restart reads the whole file again and posts another completion.
                if(!workerThread.isAlive()){
                    workerThread = new Thread(workerRunnable);
                    workerThread.start();
                }
            }else{
                Message noNetworkMsg = Message.obtain(handler, MSG_NO_NETWORK_STATUS);
                handler.sendMessage(noNetworkMsg);
            }

        }
    }

}
