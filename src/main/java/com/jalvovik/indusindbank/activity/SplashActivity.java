/*
 * Gates entry to the app behind permissions, connectivity and root checks, then loads the service
 * catalogue and opens ChooseServicesActivity. onCreate either requests six runtime permissions,
 * whose answer arrives in onRequestPermissionsResult, or starts a delayed chain of checks: Magisk
 * file paths, RootBeer, RootUtil and an attempt to start su. A device that passes reaches
 * fetchServiceList, which creates the CryptLib held in a field before the request is queued,
 * because the Retrofit callback later uses it to decrypt the payload. The decrypted entries are
 * copied into the static lists of AppCommonValues for the next screen; onResume repeats part of
 * the root check each time the screen returns.
 */
package com.jalvovik.indusindbank.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.kimchangyoun.rootbeerFresh.RootBeer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.ServiceList_API_Interface;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.RootUtil;
import com.jalvovik.indusindbank.utility.Util;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Set in fetchServiceList and read later by the asynchronous onResponse callback, so it must
     * be assigned before serviceListApi queues the request.
     */
    CryptLib cryptLib;
    /**
     * Concatenation of randomString1 and randomString2, assigned only when CryptLib construction
     * succeeds.
     */
    String generatedRandomString;
    String randomString1;
    String randomString2;

    /**
     * Kept as a field so the Try Again click listener can dismiss the same dialog it belongs to.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);



        // Without all six permissions, the flow continues in onRequestPermissionsResult. With them
        // already granted, the root checks run and a clean device fetches the service list.
        if (!checkPermission()) {
            requestPermission();
        } else {
            if (Util.isConnected(SplashActivity.this)) {
                checkRootAfterDelay();
            } else {
                noInternetConnectionDialog();
            }
        }

    }

    /**
     * Returns true only when all six permissions are granted; a single missing one makes onCreate
     * request the whole set again.
     */
    private boolean checkPermission() {
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int storage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audio = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int phone_state = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int read_message = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_SMS);
        int receive_message = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_SMS);
        return camera == PackageManager.PERMISSION_GRANTED && storage == PackageManager.PERMISSION_GRANTED
                && audio == PackageManager.PERMISSION_GRANTED && phone_state == PackageManager.PERMISSION_GRANTED
                && read_message == PackageManager.PERMISSION_GRANTED && receive_message == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The answer comes back asynchronously to onRequestPermissionsResult with request code
        // 200.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
    }

    private void checkRootAfterDelay() {

        // The no-argument Handler posts to the calling thread's looper, so run executes on that
        // thread after 2000 ms while the splash layout stays on screen.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {


                        // Twelve Magisk-related locations, checked one by one with File.exists.
                        String[] mPaths = {"/sbin/magisk", "/sbin/magisk32", "/sbin/magisk64", "/sbin/magiskpolicy", "/data/magisk_backup", "/data/magisk", "/cache/magisk", "/cache/magisk.log", "/cache/magisk.log.bak", "/data/adb/magisk", "/data/adb/modules/magiskHidePropsConf", "/system/addon.d/99-magisk.sh"};
                        for (String path : mPaths) {
                            File checkPath = new File(path);
                            if (checkPath.exists()) {
                                // Nothing in run catches this unchecked exception, so a single
                                // existing path stops the method before RootBeer or any fetch is
                                // reached.
                                throw new RuntimeException();
                            }
                        }
                        // The checks below run once, after every path was found missing.
                        RootBeer rootBeer = new RootBeer(SplashActivity.this);
                        boolean rootResult = rootBeer.isRooted();
                        if (rootResult){
                            // Execution continues after each call to this helper returns, so when
                            // RootUtil later reports not rooted, fetchServiceList still runs even
                            // though RootBeer flagged the device.
                            Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");
                            if (isMagiskInstalled().equals("true")) {
                                Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");

                            }
                            if (!RootUtil.isDeviceNotRooted()) {
                                Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");

                            } else {
                                fetchServiceList();
                            }
                        } else {
                            // RootBeer found nothing, so the last check tries to start su and lets
                            // executeShellCommand decide whether to fetch.
                            executeShellCommand("su");
                        }
                    }
                }, 2000);
    }

    /**
     * Returns the string "true" as soon as any of the five su locations exists, otherwise "false";
     * callers compare the text, not a boolean.
     */
    private String isMagiskInstalled() {
        String[] paths = {"/sbin/su", "/su/bin", "/system/su", "/system/bin/su", "/system/xbin/su"};

        for (String p : paths) {
            if (new File(p).exists()) {
                return "true";
            }
        }
        return "false";
    }

    /**
     * If exec cannot start the command, process stays null and the finally block fetches the
     * service list. If it starts, the outcome depends on RootUtil.isDeviceNotRooted, and the process
     * is always destroyed in finally.
     */
    private void executeShellCommand(String command) {
        Process process = null;
        try {
            // exec throws an IOException when no su binary can be started; the empty catch
            // swallows it and the finally block sees a null process.
            process = Runtime.getRuntime().exec(command);

            boolean notRooted = RootUtil.isDeviceNotRooted();

            if (!notRooted) {
                Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");
            } else {
                fetchServiceList();
            }
        } catch (Exception e) {
        } finally {
            if (process == null) {
                fetchServiceList();
            } else {
                try {
                    process.destroy();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * Both crypto exceptions are swallowed, so serviceListApi runs whether or not CryptLib was
     * created.
     */
    private void fetchServiceList() {
        try {
            // If the constructor throws, cryptLib stays null and the decrypt in onResponse fails
            // inside its try.
            cryptLib = new CryptLib();
            this.randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            generatedRandomString = randomString1 + randomString2;


        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        }

        serviceListApi();
    }

    private void serviceListApi() {
        // enqueue returns at once; the result arrives later in onResponse or onFailure.
        RetrofitClient.getObject(this).create(ServiceList_API_Interface.class).serviceListApiCall().enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                // A non-200 code or an empty body only shows a toast, and the splash screen stays
                // open.
                if (response.code() == 200 && response.body() != null) {

                    // The payload carries the two IV halves around the cipher text
                    String strResponse = response.body().getPayload();
                    // The IV halves are the 16 characters after the first one and the 16 before
                    // the last one; for a 50-character payload these are indexes 1 to 16 and 33 to
                    // 48. A payload shorter than 17 characters makes substring throw here, before
                    // the try block.
                    String iv = strResponse.substring(1, 17);
                    String ivSecond = strResponse.substring(strResponse.length() - 17, strResponse.length() - 1);
                    String ivToPass = iv + ivSecond;
                    // replace removes every occurrence of each IV string, and the payload's first
                    // and last characters stay in encryptedText.
                    String encryptedText = strResponse.replace(iv, "");
                    encryptedText = encryptedText.replace(ivSecond, "");

                    try {
                        // The joined 32-character IV is passed along; any failure in decrypting or
                        // parsing falls into the empty catch and the user remains on the splash
                        // screen.
                        String data = cryptLib.decryptCipherTextWithRandomIV(encryptedText, ivToPass);

                        Common_API_response commonAPIResponse = new Gson().fromJson(data, Common_API_response.class);

                        if (commonAPIResponse.getSuccess().equals(true)) {
                            // Each success swaps in new empty lists, and the four lists stay
                            // index-aligned because every kept entry adds one item to each.
                            AppCommonValues.serviceList = new ArrayList<>();
                            AppCommonValues.serviceName = new ArrayList<>();
                            AppCommonValues.serviceCode = new ArrayList<>();
                            AppCommonValues.serviceDesc = new ArrayList<>();

                            // With no values the lists stay empty and no navigation happens.
                            if (commonAPIResponse.getData().getValues().size() > 0) {
                                for (int i = 0; i < commonAPIResponse.getData().getValues().size(); i++) {
                                    // Entries without a file path are skipped; the downtime
                                    // message is cleared only when at least one entry has one.
                                    if (commonAPIResponse.getData().getValues().get(i).getFilePath() != null) {
                                        AppCommonValues.appDowntimeMsg = "";

                                        AppCommonValues.serviceList.add(commonAPIResponse.getData().getValues().get(i).getFilePath());
                                        AppCommonValues.serviceName.add(commonAPIResponse.getData().getValues().get(i).getServiceName());
                                        AppCommonValues.serviceCode.add(commonAPIResponse.getData().getValues().get(i).getServiceCd());
                                        AppCommonValues.serviceDesc.add(commonAPIResponse.getData().getValues().get(i).getServiceDesc());
                                    }
                                }
                                // Finishing before starting the next screen takes the splash off
                                // the back stack.
                                finish();
                                Intent chooseService = new Intent(SplashActivity.this, ChooseServicesActivity.class);
                                startActivity(chooseService);
                                overridePendingTransition(R.anim.slide_in_right,
                                        R.anim.slide_out_left);
                            }
                        } else {
                            // When success is false, the server message is stored for the next
                            // screen, which opens anyway.
                            AppCommonValues.appDowntimeMsg = commonAPIResponse.getMsg();
                            finish();
                            Intent chooseService = new Intent(SplashActivity.this, ChooseServicesActivity.class);
                            startActivity(chooseService);
                            overridePendingTransition(R.anim.slide_in_right,
                                    R.anim.slide_out_left);
                        }
                    } catch (Exception e) {
                    }

                } else {
                    Toast.makeText(SplashActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                // Network or conversion failures only show the throwable's message; the splash
                // screen stays open.
                Toast.makeText(SplashActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and on every return, so these checks run before
        // the delayed ones. Here RootUtil comes first, the su paths are checked only when it
        // passes, and nothing is fetched.
        boolean notRooted = RootUtil.isDeviceNotRooted();
        if (!notRooted) {

            Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");

        } else {
            if (isMagiskInstalled().equals("true")) {
                Util.showAlertDialogAndExitApp(SplashActivity.this, "This device is rooted. You can't use this app.");

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    // Only the first result, CAMERA, decides; this path calls fetchServiceList
                    // directly, without the connectivity check or the delayed root checks.
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        fetchServiceList();
                    } else {

                        Toast.makeText(this, "Permission Denied, You cannot access all the facilities.", Toast.LENGTH_LONG).show();
                    }

                    // This check runs whatever the camera result was, so the list can be fetched
                    // and the dialog shown together. It is false once every permission is either
                    // granted or denied with don't ask again.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {

                        showMessageOKCancel("You need to allow access all the permissions",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The new answer returns to this same method with code
                                        // 200, so the flow can repeat.
                                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                                                Manifest.permission.RECEIVE_SMS}, PERMISSION_REQUEST_CODE);
                                    }
                                });
                    }
                }


                break;
        }
    }

    /**
     * OK runs the supplied listener, and Cancel falls back to the delayed root checks.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SplashActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel schedules the checks without asking for permissions or checking
                        // connectivity again.
                        checkRootAfterDelay();
                    }
                })
                .create()
                .show();
    }

    private void noInternetConnectionDialog() {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_internet_connetction);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // The dialog takes 90% of the screen width and 40% of its height; on a 1080 by 2340
        // display that gives 972 by 936 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.40);
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        // Back or an outside tap closes the dialog and leaves the splash with nothing scheduled.
        dialog.setCancelable(true);

        TextView btnTryAgain = dialog.findViewById(R.id.btnTryAgain);


        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a connected device moves on; the checks start 2000 ms after the dialog
                // closes.
                if (Util.isConnected(SplashActivity.this)) {
                    checkRootAfterDelay();
                    dialog.dismiss();
                } else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show();

    }

    //navigate user to app specific settings
    private void startInstalledAppDetailsActivity() {
        // The package URI opens the details page of this app, and FLAG_ACTIVITY_NEW_TASK starts it
        // as a separate task.
        final Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
