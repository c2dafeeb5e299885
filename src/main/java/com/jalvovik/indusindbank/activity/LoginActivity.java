/*
 * Runs the mobile-number login screen: the user picks a country code, types a number, and on
 * submit the input is validated, the device is checked for root, and an encrypted request is sent
 * through Retrofit to either the login or the credit-card customer check. onCreate sets everything
 * up in order: a shell root probe, view binding plus creation of the CryptLib instance and two
 * random strings, a synchronous read of the installed version, an asynchronous server version
 * check, and the SMS retriever with its broadcast receiver. The random strings made once in
 * viewInitialize are reused for every request, both to encrypt and to frame the ciphertext, and
 * responses are unframed the same way before decryption and Gson parsing. Results go into
 * AppCommonValues static fields (token, customer status, OTP, phone number, encryption flag) and
 * route the user to OtpActivity, BasicDetailsActivity, or a blocking dialog. Root is checked again
 * on every resume by probing known su paths.
 */
package com.jalvovik.indusindbank.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.kimchangyoun.rootbeerFresh.RootBeer;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.adapter.CountryCodeAdapter;
import com.jalvovik.indusindbank.api_interfaces.CheckCustCreditCardInterface;
import com.jalvovik.indusindbank.api_interfaces.CheckCust_Interface;
import com.jalvovik.indusindbank.api_interfaces.Login_Api_Interface;
import com.jalvovik.indusindbank.api_interfaces.OtpReceivedInterface;
import com.jalvovik.indusindbank.api_interfaces.Version_check_interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.receiver.SmsBroadcastReceiver;
import com.jalvovik.indusindbank.utility.CheckBandwidthService;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.Util;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The SMS receiver is registered in onCreate and unregistered in onDestroy, so the two must stay
 * paired for the activity's whole lifetime.
 */
public class LoginActivity extends AppCompatActivity {

    ConstraintLayout parentLayout;
    TextView btnSubmit;
    EditText etMobCode,etMobNum;
    CryptLib cryptLib;
    ImageView ivBandwidthCheck;
    View transparentView;
    private CountDownTimer feedbackCountdownTimer;
    private long START_TIME_FEEDBACK = 10000;
    Group group;
    /**
     * Each part comes from generateRandomIV16 and is made once per activity instance; the joined
     * value is passed as the IV argument when encrypting, and both parts are also spliced into the
     * ciphertext so the server can rebuild it.
     */
    String randomString1,randomString2,generatedRandomString;
    SmsBroadcastReceiver mSmsBroadcastReceiver;
    /**
     * newMobCode holds the country code without its '+', written both by the submit handler and by
     * the picker. serviceCd comes from the "callAgent" extra and chooses which lookup a submit
     * runs.
     */
    String newMobCode,serviceCd;
    TextView tvAbout,tvContactUs,tvFaq,tvOffers;
    /**
     * Stays 0.0 if the package lookup fails, in which case any server version above zero shows the
     * update dialog.
     */
    double appVersion;
    /**
     * Shared by the version check and the login call; each call puts a new dialog into this field,
     * and the callbacks dismiss whichever dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Kept as a field so the adapter's click callback can dismiss the picker after a country is
     * chosen.
     */
    Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_temp);

        // Runs before the views are bound, so a rooted device gets the exit dialog before the
        // login form is set up.
        executeShellCommand("su");

        // Must come before any submit can happen, because it creates cryptLib and the random
        // strings that every request reads.
        viewInitialize();

        // Runs synchronously, so appVersion is already set when the asynchronous version response
        // compares against it.
        checkVersionName();

        versionCheckApi_Call();

        // Starts the retriever before the receiver below is registered; the retriever delivers its
        // result later by broadcast, so the short gap does not lose the message.
        startSMSListener();

        /** Getting the Values Sent From previous Activity */
        Intent intent=getIntent();

        if (intent!=null){

            // Null when the extra is missing; "ICC".equalsIgnoreCase(null) returns false, so a
            // missing extra always leads to the login call.
            serviceCd = intent.getStringExtra("callAgent");

        }

        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        // Listens for SMS_RETRIEVED_ACTION, which is what the retriever started in
        // startSMSListener broadcasts.
        registerReceiver(mSmsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        mSmsBroadcastReceiver.setOnOtpListeners(new OtpReceivedInterface() {
            @Override
            public void onOtpReceived(String otp) {
                // The code goes into a static field, not into this activity, so it outlives this
                // screen, which finishes after a successful lookup.
                AppCommonValues.otp = otp;
            }

            @Override
            public void onOtpTimeout() {

            }
        });

        // Runs once, 500 ms after creation, and only reveals and animates the group if it is still
        // hidden, so a group that is already visible is left alone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.zoom_in);
                if (group.getVisibility() == View.GONE){
                    group.setVisibility(View.VISIBLE);
                    group.startAnimation(anim);
                }
            }
        }, 500);

        etMobNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matches only when the whole field is exactly "0", for example when 0 is typed
                // into an empty field or when deleting leaves just "0". A pasted "0123" is not
                // caught here; the submit check for a leading zero covers that case. The
                // setText("") below fires this watcher again with an empty string, which does not
                // match, so it does not loop.
                if (s.toString().equals("0")){

                    etMobNum.setError("Mobile number should not starts with 0");
                    etMobNum.setText("");

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });




        // Checks run in order: empty, then shorter than 3 digits, then a leading zero. Only the
        // first failing rule's message is shown, so "0" gives the length message, not the
        // leading-zero one.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String enterMobNum = etMobNum.getText().toString();
                String oldMobCode = etMobCode.getText().toString();
                 // Strips the '+' so that "+91" and a value already set to "91" by the picker give
                 // the same code.
                 newMobCode = oldMobCode.replace("+","");

                 // For example code "91" and number "12345" give "91" + separator + "12345". This
                 // combined value is the one encrypted into the request, while the raw number is
                 // what is later passed on as "mob_num".
                 final String mobNumberWithCode = newMobCode + AppCommonValues.separator + enterMobNum;

                if (enterMobNum.equals("")) {
                    Snackbar.make(parentLayout, "Please enter your Mobile number .", Snackbar.LENGTH_LONG).show();

                } else if (enterMobNum.length() < 3) {
                    Snackbar.make(parentLayout, "Mobile No. must be minimum 3 digits", Snackbar.LENGTH_LONG).show();
                }else if (enterMobNum.startsWith("0")){
                    Snackbar.make(parentLayout, "Mobile number shouldn't starts with 0", Snackbar.LENGTH_LONG).show();
                }
                else {

                    if (Util.isConnected(LoginActivity.this)) {

                        // Starts the bandwidth service on every valid submit, before the root
                        // check and whether or not a request ends up being sent.
                        startService(new Intent(LoginActivity.this, CheckBandwidthService.class));

                        RootBeer rootBeer = new RootBeer(LoginActivity.this);
                        // When RootBeer reports root, only the exit dialog is shown and no request
                        // is sent. Otherwise a serviceCd of "ICC" in any case picks the
                        // credit-card check, and every other value, including null, picks the
                        // login call.
                        if (rootBeer.isRooted()){
                            //we found indication of root
                            Util.showAlertDialogAndExitApp(LoginActivity.this,"This device is rooted. You can't use this app.");
                        }
                        else {
                            //we didn't find indication of root

                            if ("ICC".equalsIgnoreCase(serviceCd))
                                checkCustCredCardApiCall(mobNumberWithCode);
                            else
                                loginApi_Call(mobNumberWithCode);


                        }

                        // Runs after either branch above, so the number is stored even when the
                        // root dialog was shown; it is skipped only when there is no connection.
                        AppCommonValues.phoneNum = enterMobNum;

                    }
                    else
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        etMobCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field acts as a button: tapping it opens the country picker instead of
                // taking typed text.
                mobCodeDialogShow();
            }
        });

        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay hides the group again; the delayed runnable in onCreate
                // shows it only once, so nothing here brings it back.
                group.setVisibility(View.GONE);
            }
        });

        ivBandwidthCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link opens its screen with the same right-to-left slide, and this activity
                // stays on the back stack under it.
                startActivity(new Intent(LoginActivity.this, CheckBandwidth.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, AboutActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tvContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Contact_us.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FAQActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tvOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offers has no screen of its own and only shows a fixed toast.
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_offers), Toast.LENGTH_SHORT).show();
            }
        });

    }

    // Tries to run the given command; if the process starts, the device is treated as rooted.
    // process.destroy() closes created streams and opened file descriptors.
    private void executeShellCommand(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            // The dialog is shown while the started process is still alive; the finally block then
            // destroys it on both the success and the exception path.
            Util.showAlertDialogAndExitApp(LoginActivity.this,"This device is rooted. You can't use this app.");
        } catch (Exception e) {
            return;
        } finally {
            // Clean up
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }


    private void viewInitialize(){

        // Called before any view is bound, with this activity as its argument.
        AppCommonValues.JSFunctionCallInitiator(LoginActivity.this);

        parentLayout = findViewById(R.id.parentLayout);
        btnSubmit = findViewById(R.id.btnSubmit);
        etMobCode = findViewById(R.id.mobCode);
        etMobNum = findViewById(R.id.mobNum);
        ivBandwidthCheck = findViewById(R.id.bandwidthCheck);
        transparentView = findViewById(R.id.view5);
        group = findViewById(R.id.group);
        tvContactUs = findViewById(R.id.tvContactUs);
        tvAbout = findViewById(R.id.tvAbout);
        tvFaq = findViewById(R.id.tvFaqs);
        tvOffers = findViewById(R.id.tvOffers);


        // If CryptLib cannot be built, cryptLib and the random strings stay null. Building a
        // request then throws inside each caller's try block: loginApi_Call swallows the error,
        // while checkCustCredCardApiCall rethrows it as a RuntimeException.
        try {
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();

            // Two 16-character parts make a 32-character value. The response side cuts out exactly
            // 16-character pieces, so each part is expected to be 16 characters long.
            generatedRandomString = randomString1 + randomString2;


        } catch (NoSuchAlgorithmException e) {
            // Ignored
        } catch (NoSuchPaddingException e) {
            // Ignored
        }

    }

    private void mobCodeDialogShow(){

        // The country names and the codes are two parallel arrays. The adapter is given both
        // lists, so an entry at one index must match the entry at the same index in the other.
        String[] country_array = getResources().getStringArray(R.array.countries_array);
        ArrayList<String> country = new ArrayList<>(Arrays.asList(country_array));


        String[] country_code_array = getResources().getStringArray(R.array.country_code);
        ArrayList<String> country_code = new ArrayList<>(Arrays.asList(country_code_array));

        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mob_code_layout);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Sizes the picker to 90% of the screen width and 80% of its height; for example, a
        // 1080x2400 display gives a 972x1920 window.
        lp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        lp.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.80);

        dialog.getWindow().setAttributes(lp);

        dialog.setCancelable(true);

        RecyclerView rvCountryCode = dialog.findViewById(R.id.rvCountryCode);
        rvCountryCode.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        // Opens the list already scrolled to the "India" entry, found by its position in the names
        // array.
        layoutManager.scrollToPosition(country.indexOf("India"));
        rvCountryCode.setLayoutManager(layoutManager);
        rvCountryCode.setItemAnimator(new DefaultItemAnimator());

        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(this, country, country_code, new CountryCodeAdapter.RecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(String mobile_code) {
                dialog.dismiss();
                // The picker sets the code without '+', and the submit handler strips '+' again,
                // so the field works whether or not it contains the sign.
                newMobCode = mobile_code;
                newMobCode = newMobCode.replace("+","");
                etMobCode.setText(newMobCode);
            }
        });
        rvCountryCode.setAdapter(countryCodeAdapter);
        dialog.show();

    }

   private void checkVersionName(){

       PackageManager manager = this.getPackageManager();
       try {
           PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
           // versionName has to parse as a plain decimal, for example "3.1". A
           // NumberFormatException is not caught by this handler, which only catches
           // NameNotFoundException.
           appVersion = Double.parseDouble(info.versionName);
       } catch (PackageManager.NameNotFoundException e) {
           // Ignored
       }
   }

   private void versionCheckApi_Call(){

       //Initialize ProgressDialog
           progressDialog = new ProgressDialog(LoginActivity.this);
           progressDialog.setTitle("Loading...");
           progressDialog.setMessage("Please wait.");
           // The dialog cannot be cancelled, so the screen stays blocked until one of the
           // callbacks dismisses it.
           progressDialog.setCancelable(false);
           progressDialog.setIndeterminate(true);
           progressDialog.show();

       Version_check_interface version_check_interface = RetrofitClient.getObject(this).create(Version_check_interface.class);

       Call<Common_API_response> call = version_check_interface.versionCheckApiCall();

       call.enqueue(new Callback<Common_API_response>() {
           @Override
           public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

               progressDialog.dismiss();

               // Only a 200 response with a body and success set to true goes on to the version
               // and encryption values; any other response is dismissed without a message.
               if (response.code() == 200) {

                   if (response.body() != null){

                       if (response.body().getSuccess().equals(true)){

                           String version =  response.body().getData().getLatestVersion();
                           double verifyAppVersion = Double.parseDouble(version);

                           // Stores the server's encryption flag for other screens to read. The
                           // requests built on this screen always encrypt, whatever the flag says.
                           AppCommonValues.isEncrypted = response.body().getData().getEncyption();

                           // The versions are compared as doubles; a server value of "3.2" against
                           // an installed 3.1 shows the update prompt, while an equal or lower
                           // value does nothing.
                           if (verifyAppVersion > appVersion){
                               appUpdateNotificationDialog();
                           }

                       }
                   }

                   }
           }

           @Override
           public void onFailure(Call<Common_API_response> call, Throwable t) {
               progressDialog.dismiss();
               Toast.makeText(LoginActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();

           }
       });

   }


    private void appUpdateNotificationDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
        alertDialogBuilder.setMessage("A new version of this app is available. Please update it");
        alertDialogBuilder.setTitle("Please update the app");
        // The only way out is the Update button, so the user cannot go on with an older version
        // through this dialog.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // First tries the store app's own URI scheme. If no activity can handle it,
                    // startActivity throws and the catch retries with the web address of the same
                    // listing; if that also fails, nothing happens.
                    i.setData(Uri.parse("market://details?id=com.jalvovik.indusindbank"));
                    try {
                        startActivity(i);
                    } catch (Exception e) {
                        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.jalvovik.indusindbank"));
                        try {
                            startActivity(i);
                        } catch (Exception ignored) {
                            // No app can open the store page
                        }
                    }

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }


    /**
     * Each call waits for one matching SMS until it arrives or times out. The message itself is
     * delivered by broadcast to the receiver registered in onCreate, so the listeners here only
     * report whether the retriever started.
     */
    public void startSMSListener(){

        // Get an instance of SmsRetriever
        SmsRetrieverClient client = SmsRetriever.getClient(this);
        // Starts SmsRetriever, which waits for ONE matching SMS until timeout
        // expires or task completes successfully
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
            }
        });

        task.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Toast.makeText(LoginActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });

    }

    private void loginApi_Call(final String mobNum)  {

    //Initialize ProgressDialog
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
            // Shown before the request is built and dismissed only inside the two callbacks.
            progressDialog.show();

        final Login_Api_Interface login_api_interface = RetrofitClient.getObject(LoginActivity.this).create(Login_Api_Interface.class);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("mobileNumber",mobNum);
            // The plaintext is a JSON object with the code-prefixed number and an empty "type"
            // field.
            jsonObject.put("type","");

            String cipherText = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);

            StringBuffer stringBuffer = new StringBuffer(cipherText);

            // Frames the ciphertext for the server. With ciphertext "ABCDEF", inserting r1 at
            // index 1 gives "A" + r1 + "BCDEF", and the second insert, placed before the last
            // character, gives "A" + r1 + "BCDE" + r2 + "F", which is 32 characters longer.
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            Call<Common_API_response> call = login_api_interface.loginApiCall(new CommonApiRequest(stringBuffer.toString()));

            call.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                    // Dismissed before parsing, so a payload that fails to decrypt or parse leaves
                    // the screen idle with no message, since the inner catch ignores it.
                    progressDialog.dismiss();

                    if (response.code() == 200) {

                        if (response.body() != null) {

                            String encryptedtext = response.body().getPayload();

                            // Reverses the framing: r1 sits at characters 1 to 16 and r2 at the 16
                            // characters just before the last one. In the "ABCDEF" example these
                            // are the two inserted parts, and together they form the 32-character
                            // IV argument.
                            String randomIV1 = encryptedtext.substring(1, 17);
                            String randomIV2 = encryptedtext.substring(encryptedtext.length() - 17, encryptedtext.length() - 1);

                            String randomIV = randomIV1 + randomIV2;

                            // String.replace removes every occurrence of each 16-character piece,
                            // which gives back the original ciphertext when the pieces appear only
                            // at their framed positions.
                            String enc = encryptedtext.replace(randomIV1, "");

                            String encryptedMsg = enc.replace(randomIV2, "");

                            try {
                                String decryptedText = cryptLib.decryptCipherTextWithRandomIV(encryptedMsg, randomIV);

                                Gson gson = new Gson();
                                final Common_API_response common_api_response = gson.fromJson(decryptedText, Common_API_response.class);

                                if (common_api_response.getSuccess().equals(true)) {

                                    // Status and token are stored before the branch, so they are
                                    // kept even when the customer is blocked or not registered.
                                    AppCommonValues.custStatus = common_api_response.getData().getCustomerExists();
                                    AppCommonValues.token = common_api_response.getData().getToken();

                                    // "c5block" is matched without regard to case and shows the
                                    // timed dialog; "no" is matched exactly and exits the app. Any
                                    // other status opens the OTP screen with both the raw number
                                    // and the code-prefixed number, then finishes this screen.
                                    if (common_api_response.getData().getCustomerExists().equalsIgnoreCase("c5block")) {

                                        c5BlockDialog(LoginActivity.this, getResources().getString(R.string.video_branch));


                                    } else if (common_api_response.getData().getCustomerExists().equals("no")) {

                                        Util.showAlertDialogAndExitApp(LoginActivity.this, getResources().getString(R.string.nonRegistered));

                                    } else {

                                        Intent intent_otp = new Intent(LoginActivity.this,OtpActivity.class);
                                        intent_otp.putExtra("mob_num",etMobNum.getText().toString());
                                        intent_otp.putExtra("mob_num_with_code",mobNum);
                                        startActivity(intent_otp);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();

                                    }
                                } else {
                                    // A decrypted response with success false shows the server's
                                    // message and leaves the user on this screen.
                                    Toast.makeText(LoginActivity.this, common_api_response.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e) {
                                // Ignored
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {

                    Toast.makeText(LoginActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();

                }
            });

    } catch (Exception e) {
        // Ignored
    }

}

    /**
     * Uses the same encryption and framing as loginApi_Call, but sends only the number, shows no
     * progress dialog and sends no token. A status of "yes" in any case goes to the OTP screen,
     * and any other status goes to BasicDetailsActivity. A response with success false does
     * nothing.
     */
    private void checkCustCredCardApiCall(final String mobNum){

        final CheckCustCreditCardInterface checkCustCreditCardInterface = RetrofitClient.getObject(LoginActivity.this).create(CheckCustCreditCardInterface.class);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("mobileNumber",mobNum);

            String cipherText = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);

            StringBuffer stringBuffer = new StringBuffer(cipherText);


            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            CommonApiRequest checkCust = new CommonApiRequest(stringBuffer.toString());
            Call<Common_API_response> call = checkCustCreditCardInterface.checkCustCreditCardApiCall(checkCust);

            call.enqueue(new Callback<Common_API_response>() {

                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                    Common_API_response check_cust_response;

                    if (response.code() == 200) {

                        if (response.body() != null) {

                            String encryptedtext = response.body().getPayload();

                            String randomIV1 = encryptedtext.substring(1, 17);
                            String randomIV2 = encryptedtext.substring(encryptedtext.length() - 17, encryptedtext.length() - 1);

                            String randomIV = randomIV1 + randomIV2;

                            String enc = encryptedtext.replace(randomIV1, "");

                            String encryptedMsg = enc.replace(randomIV2, "");

                            try {
                                String decryptedText = cryptLib.decryptCipherTextWithRandomIV(encryptedMsg, randomIV);

                                Gson gson = new Gson();
                                check_cust_response = gson.fromJson(decryptedText, Common_API_response.class);

                                if (check_cust_response.getSuccess().equals(true)) {

                                    AppCommonValues.token = check_cust_response.getData().getToken();

                                    if (check_cust_response.getData().getStatus().equalsIgnoreCase("yes")) {

                                        String custId = check_cust_response.getData().getCustId();
                                        String fullName = check_cust_response.getData().getName();
                                        String customerEmail = check_cust_response.getData().getEmail();

                                        Intent intent_otp = new Intent(LoginActivity.this,OtpActivity.class);
                                        intent_otp.putExtra("mob_num",etMobNum.getText().toString());
                                        intent_otp.putExtra("mob_num_with_code",mobNum);
                                        startActivity(intent_otp);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();

                                    } else {

                                        Intent intent_basic_details = new Intent(LoginActivity.this, BasicDetailsActivity.class);
                                        intent_basic_details.putExtra("mob_num", etMobNum.getText().toString());
                                        intent_basic_details.putExtra("mob_num_with_code", mobNum);
                                        startActivity(intent_basic_details);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();
                                    }

                                }

                            } catch (Exception e) {
                                // Decryption or parse errors are only printed, so the user stays
                                // on this screen with no message.
                                e.printStackTrace();
                            }


                        }

                    }

                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    Toast.makeText(LoginActivity.this, R.string.check_connection, Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (JSONException e){
            // Errors raised while building or sending the request are rethrown as
            // RuntimeException, unlike loginApi_Call, which swallows them.
            throw new RuntimeException(e);

        }catch (Exception e){
            throw new RuntimeException(e);
        }


    }


    /**
     * Same request and routing as the credit-card check, but it sends the stored
     * AppCommonValues.token as a bearer header and ignores errors both when sending and in the
     * callback.
     */
    private void checkCustomerApiCall(final String mobNum){

        CheckCust_Interface checkCust_interface = RetrofitClient.getObject(LoginActivity.this).create(CheckCust_Interface.class);

        JSONObject jsonObject = new JSONObject();

        try {

            jsonObject.put("mobileNumber",mobNum);

            String cipherText = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);

            StringBuffer stringBuffer = new StringBuffer(cipherText);

            /* * Both random strings are inserted into the cipher text * * */

            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            CommonApiRequest checkCust = new CommonApiRequest(stringBuffer.toString());
            // The header is the literal "bearer " followed by the token that the last successful
            // response stored.
            Call<Common_API_response> call = checkCust_interface.checkCustApiCall("bearer " +AppCommonValues.token,checkCust);

            call.enqueue(new Callback<Common_API_response>() {

                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {

                    Common_API_response check_cust_response;

                    if (response.code() == 200) {

                        if (response.body() != null) {

                            String encryptedtext = response.body().getPayload();

                            String randomIV1 = encryptedtext.substring(1, 17);
                            String randomIV2 = encryptedtext.substring(encryptedtext.length() - 17, encryptedtext.length() - 1);

                            String randomIV = randomIV1 + randomIV2;

                            String enc = encryptedtext.replace(randomIV1, "");

                            String encryptedMsg = enc.replace(randomIV2, "");

                            try {
                                String decryptedText = cryptLib.decryptCipherTextWithRandomIV(encryptedMsg, randomIV);

                                Gson gson = new Gson();
                                check_cust_response = gson.fromJson(decryptedText, Common_API_response.class);

                                if (check_cust_response.getSuccess().equals(true)) {

                                    AppCommonValues.token = check_cust_response.getData().getToken();

                                    if (check_cust_response.getData().getStatus().equalsIgnoreCase("yes")) {

                                        String custId = check_cust_response.getData().getCustId();
                                        String fullName = check_cust_response.getData().getName();
                                        String customerEmail = check_cust_response.getData().getEmail();

                                        Intent intent_otp = new Intent(LoginActivity.this,OtpActivity.class);
                                        intent_otp.putExtra("mob_num",etMobNum.getText().toString());
                                        intent_otp.putExtra("mob_num_with_code",mobNum);
                                        startActivity(intent_otp);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();

                                    } else {

                                        Intent intent_basic_details = new Intent(LoginActivity.this, BasicDetailsActivity.class);
                                        intent_basic_details.putExtra("mob_num", etMobNum.getText().toString());
                                        intent_basic_details.putExtra("mob_num_with_code", mobNum);
                                        startActivity(intent_basic_details);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        finish();
                                    }

                                }

                            } catch (Exception e) {
                                // Ignored
                            }


                        }

                    }

                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {

                }
            });
        }
        catch (Exception e){
            // Ignored
        }
    }


    /*alert dialog for block customer*/
    public void c5BlockDialog(Context context,String title) {

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(context.getResources().getString(R.string.c5Block));
        dialog.setCancelable(false);
        dialog.show();


        // Sets the same title again every second for 20 seconds and does nothing when it finishes;
        // closing the dialog is left to the handler.
        new CountDownTimer(20000, 1000) {
            public void onTick(long millisUntilFinished) {

                dialog.setTitle(title);

            }
            public void onFinish() {
            }
        }.start();

        // Dismiss the dialog automatically after 20 seconds
        final Handler handler = new Handler();
        final Runnable runnable = () -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        };

        // Dismissing removes the pending runnable, so the timed callback never runs after the
        // dialog has already closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });

        // Matches the 20-second timer above; after that the runnable closes the dialog if it is
        // still showing.
        handler.postDelayed(runnable, 20000);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including when the user comes back from the About, FAQ or
        // bandwidth screens, so root is checked again each time.
        if (isMagiskInstalled().equals("true")){
            Util.showAlertDialogAndExitApp(LoginActivity.this,"This device is rooted. You can't use this app.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mSmsBroadcastReceiver);
    }

    /**
     * Returns the strings "true" or "false", not a boolean, and stops at the first of the five su
     * paths that exists.
     */
    private String isMagiskInstalled() {

        final String[] suPaths = {
                "/sbin/su",
                "/su/bin",
                "/system/su",
                "/system/bin/su",
                "/system/xbin/su"
        };

        for (String path : suPaths) {

            if (new File(path).exists())
                return "true";

        }
        return "false";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Besides finishing this screen, it closes every activity below it in the same task, so
        // going back from login leaves the app.
        finishAffinity();
    }


}
