/*
 * Drives the one-time-password step of sign-in. A countdown gates when a new code can be
 * requested, and the code is submitted either from an SMS caught by the SMS Retriever receiver or
 * from the typed field; a successful submit opens the dashboard. Every server call except the
 * reason list sends a CryptLib-encrypted JSON body with the two random key halves spliced into the
 * text, and each response is unpacked by reading 16 characters after its first character and 16
 * before its last. The bearer token and customer name sit in AppCommonValues and are replaced from
 * successful responses, so each later call sends the newest token. When the submit response names
 * an earlier call without feedback, a rating dialog comes first and the dashboard opens only after
 * that feedback is accepted.
 */
package com.jalvovik.indusindbank.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.FeedbackSubmitLater_API;
import com.jalvovik.indusindbank.api_interfaces.Feedback_Reason_Interface;
import com.jalvovik.indusindbank.api_interfaces.GetOtpAPI_Interface;
import com.jalvovik.indusindbank.api_interfaces.OtpReceivedInterface;
import com.jalvovik.indusindbank.api_interfaces.Otp_Submit_Interfaces;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.receiver.IncomingSms;
import com.jalvovik.indusindbank.receiver.SmsBroadcastReceiver;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.SHA256InJava;
import com.jalvovik.indusindbank.utility.Util;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is the click listener for the four views wired in onCreate and the callback target
 * for its GoogleApiClient; all three connection callbacks have empty bodies.
 */
public class OtpActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    TextView tvSubmit, tvMobNum, resendOtp, tvTimeRemaining;
    ImageView ivBack, bandwidthCheck;
    EditText etOtp;
    String custmobNum, mobNumWithCode;
    GoogleApiClient mGoogleApiClient;
    /**
     * mCountDownTimer gates the resend link. feedbackCountdownTimer is started by
     * startTimerForFeedback and, when it runs out, opens the dashboard.
     */
    private CountDownTimer mCountDownTimer, feedbackCountdownTimer;
    /**
     * True from startTimer until the resend countdown finishes or a submit succeeds without
     * pending feedback.
     */
    private boolean mTimerRunning;
    /**
     * Thirty seconds, which updateCountDownText first shows as "00:30".
     */
    private static final long START_TIME_IN_MILLIS = 30000;
    /**
     * Ten seconds for the feedback notice, shown as "00:10"; each tick lowers this field.
     */
    private long feedbackTimeLeftInMillis=10000;
    /**
     * Holds the remaining resend time; onTick lowers it and a successful resend puts it back to
     * START_TIME_IN_MILLIS before the timer restarts.
     */
    private long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    private int RESOLVE_HINT = 2;
    /*SMS retriever broadcast receiver*/
    SmsBroadcastReceiver mSmsBroadcastReceiver;
    /**
     * Kept in a field so onResume can attach the same listener again after onStop has cleared it.
     */
    OtpReceivedInterface otpListener;
    CryptLib cryptLib;
    /**
     * mobNumeWithoutSeparator is the number with every "~" removed; it is set before each submit
     * and passed on to the dashboard. randomString1 and randomString2 are the key halves, and
     * generatedRandomString joins them.
     */
    String mobNumeWithoutSeparator, hashCode, randomString1, randomString2, generatedRandomString;
    /**
     * Shared by otpSubmit and feedbackSubmitLater_API; each call replaces it, and the callbacks
     * dismiss whichever dialog the field holds when the response arrives.
     */
    ProgressDialog progressDialog;

    /**
     * selectedReason, ratingBarcount and feedbackReasonList are fields, so they keep their values
     * when feedbackDialog builds the dialog again.
     */
    String selectedReason;
    int ratingBarcount = 0;
    List feedbackReasonList;
    ArrayAdapter<String> feedbackReasonAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // FLAG_SECURE keeps this window out of screenshots and screen recordings, and its content
        // is hidden in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Starts the SMS Retriever before the receiver is registered; the message itself reaches
        // the activity through mSmsBroadcastReceiver.
        startSMSListener();
        // CountDownTimer.start posts its callbacks to the main thread's handler, so the first tick
        // runs after onCreate has assigned resendOtp and tvTimeRemaining below.
        startTimer();
        Intent intent = getIntent();
        custmobNum = intent.getStringExtra("mob_num");
        mobNumWithCode = intent.getStringExtra("mob_num_with_code");
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        // Registering with SmsRetriever.SEND_PERMISSION limits deliveries to senders that hold
        // that permission; onDestroy unregisters the receiver.
        registerReceiver(mSmsBroadcastReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
        // The assignment inside the call stores the listener in otpListener and hands it to the
        // receiver in one step.
        mSmsBroadcastReceiver.setOnOtpListeners(otpListener = new OtpReceivedInterface() {
            @Override
            public void onOtpReceived(String otp) {
                etOtp.setText(otp);
                // For example "12~345" becomes "12345", the form the submit request sends.
                mobNumeWithoutSeparator = mobNumWithCode.replace("~", "");
                SHA256InJava sha256InJava = new SHA256InJava();
                String sha256Hash = sha256InJava.getSHA256Hash(otp);
                // A retrieved code is submitted at once, without the user tapping submit and
                // without the connectivity check that the button performs.
                otpSubmit(mobNumeWithoutSeparator, sha256Hash.toLowerCase());
            }

            @Override
            public void onOtpTimeout() {

            }
        });
        tvSubmit = findViewById(R.id.tvSubmit);
        tvMobNum = findViewById(R.id.tvMobNum);
        resendOtp = findViewById(R.id.resendOtp);
        tvTimeRemaining = findViewById(R.id.tvTimeRemaining);
        ivBack = findViewById(R.id.ivBack);
        bandwidthCheck = findViewById(R.id.BandwidthCheck);
        etOtp = findViewById(R.id.etOtp);
        try {
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            // The joined string is the key for every request from this screen, and the same two
            // halves are also embedded in each request body.
            generatedRandomString = randomString1 + randomString2;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        tvMobNum.setText(custmobNum);
        // enableAutoManage ties the client to this activity's lifecycle, so it connects when the
        // activity starts and disconnects when it stops.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        SpannableString ss = new SpannableString(getString(R.string.terms));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Toast.makeText(OtpActivity.this, "Clicked", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The clickable range runs from character 33 up to, but not including, 51, so the terms
        // string must be at least 51 characters long or setSpan throws.
        ss.setSpan(clickableSpan, 33, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView textView=findViewById(R.id.tvTerms);
        textView.setText(ss);
        // Without LinkMovementMethod the span never receives taps; the transparent highlight
        // colour hides the tap highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);

        tvSubmit.setOnClickListener(this);
        resendOtp.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        bandwidthCheck.setOnClickListener(this);

        // A code already held in AppCommonValues.otp is filled in and submitted straight away,
        // through the same hash-and-submit path as the SMS listener.
        if (!AppCommonValues.otp.equalsIgnoreCase("")) {
            etOtp.setText(AppCommonValues.otp);
            mobNumeWithoutSeparator = mobNumWithCode.replace("~", "");
            SHA256InJava sha256InJava = new SHA256InJava();
            String sha256Hash = sha256InJava.getSHA256Hash(AppCommonValues.otp);
            otpSubmit(mobNumeWithoutSeparator, sha256Hash.toLowerCase());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the listener that onStop cleared.
        mSmsBroadcastReceiver.setOnOtpListeners(otpListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mSmsBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.BandwidthCheck:
                startActivity(new Intent(OtpActivity.this, CheckBandwidth.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case R.id.ivBack:
                // The activity finishes before the login screen starts, so going back later does
                // not return here.
                finish();
                startActivity(new Intent(OtpActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.resendOtp:
                // The resend request sends the number with its "~" separator intact, while the
                // submit requests send it with the separator removed.
                otpGeneration(mobNumWithCode);
                break;
            case R.id.tvSubmit:
                String otp = etOtp.getText().toString();
                // An empty field only shows a toast; the connectivity check comes next, and only
                // then is the code hashed and sent.
                if (!otp.equalsIgnoreCase("")) {
                    if (Util.isConnected(this)) {
                        mobNumeWithoutSeparator = mobNumWithCode.replace("~", "");
                        SHA256InJava sha256InJava = new SHA256InJava();
                        // Only the SHA-256 hash of the code is sent, lower-cased so its text case
                        // is fixed before it goes into the request.
                        String sha256Hash = sha256InJava.getSHA256Hash(otp);
                        otpSubmit(mobNumeWithoutSeparator, sha256Hash.toLowerCase());
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, "Please enter OTP", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the login screen is then started with
        // the same slide animation the back icon uses.
        super.onBackPressed();
        startActivity(new Intent(OtpActivity.this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The success callback does nothing, and a failure only shows a toast.
     */
    public void startSMSListener() {
        SmsRetrieverClient mClient = SmsRetriever.getClient(this);
        Task<Void> mTask = mClient.startSmsRetriever();
        mTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });
        mTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(OtpActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void startTimer() {
        // Counts down from mTimeLeftInMillis in one-second steps, so a resend restarts from the
        // value reset in otpGeneration.
        mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick disables the resend link again; only onFinish enables it, so a new
                // code can be requested only after the countdown ends.
                resendOtp.setEnabled(false);
                resendOtp.setTextColor(getResources().getColor(R.color.grey));
                mTimeLeftInMillis = millisUntilFinished;
                updateCountDownText();
            }

            @Override
            public void onFinish() {
                mTimerRunning = false;
                // The countdown text is hidden when time runs out; updateCountDownText makes it
                // visible again on the next timer's ticks.
                tvTimeRemaining.setVisibility(View.GONE);
                resendOtp.setEnabled(true);
                resendOtp.setTextColor(getResources().getColor(R.color.black));
            }
        }.start();
        mTimerRunning = true;
    }

    private void startTimerForFeedback(final TextView tvTimer) {
        // feedbackTimeLeftInMillis is overwritten on each tick and is never reset. A later call
        // therefore starts from whatever time was left.
        feedbackCountdownTimer = new CountDownTimer(feedbackTimeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the remaining time so updateCountDownTextForFeedback can format it.
                feedbackTimeLeftInMillis = millisUntilFinished;
                updateCountDownTextForFeedback(tvTimer);
            }

            @Override
            public void onFinish() {
                // The login time is formatted as day, short month name, year and 12-hour time with
                // an AM/PM marker, in the device locale.
                AppCommonValues.lastLoginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
                feedbackCountdownTimer.cancel();
                finish();
                Intent intent = new Intent(OtpActivity.this, DashboardActivity.class);
                intent.putExtra("lastLogin", AppCommonValues.lastLoginTime);
                // The dashboard receives the same four extras from every path in this class that
                // opens it.
                intent.putExtra("custmobNum", mobNumeWithoutSeparator);
                intent.putExtra("custName", AppCommonValues.custName);
                intent.putExtra("afterOtp", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSmsBroadcastReceiver != null) {
            // With the listener cleared, an SMS that arrives while the screen is stopped is
            // neither filled in nor submitted. onResume sets it again.
            mSmsBroadcastReceiver.setOnOtpListeners(null);
        }
    }

    private void updateCountDownText() {
        // Whole seconds are split into minutes and seconds; for example 29400 ms gives 29 s, which
        // shows as "00:29".
        int minutes = (int) (mTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (mTimeLeftInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        tvTimeRemaining.setVisibility(View.VISIBLE);
        tvTimeRemaining.setText(timeLeftFormatted);
    }

    private void updateCountDownTextForFeedback(TextView countDownTimeView) {
        // Same formatting as updateCountDownText, but it reads the feedback field and writes to
        // the view passed in.
        int minutes = (int) (feedbackTimeLeftInMillis / 1000) / 60;
        int seconds = (int) (feedbackTimeLeftInMillis / 1000) % 60;
        String timeLeftFormatted = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        countDownTimeView.setVisibility(View.VISIBLE);
        countDownTimeView.setText(timeLeftFormatted);
    }

    private void otpGeneration(String mobileNumber) {
        // The body is only the mobile number; the number keeps its "~" because the caller passes
        // mobNumWithCode.
        GetOtpAPI_Interface getOtpAPI_interface = RetrofitClient.getObject(this).create(GetOtpAPI_Interface.class);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileNumber", mobileNumber);
            String inputString = jsonObject.toString();
            // The two halves are made once in onCreate, so every request from this screen uses the
            // same 32-character key string. CryptLib draws a fresh IV for each encryption.
            String cipherText = cryptLib.encryptPlainTextWithRandomIV(inputString, generatedRandomString);
            // The first half goes in after the first character of the ciphertext, and the second
            // half goes in just before its last character. A ciphertext "XabcY" becomes "X" +
            // half1 + "abc" + half2 + "Y".
            StringBuffer stringBuffer = new StringBuffer(cipherText);
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            // The bearer value comes from AppCommonValues.token, so it carries whatever token the
            // last successful response stored.
            String token = "bearer " + AppCommonValues.token;
            CommonApiRequest apiRequest = new CommonApiRequest(stringBuffer.toString());
            Call<Common_API_response> getOtpResponseCall = getOtpAPI_interface.getOtpResponseCall(token, apiRequest);
            getOtpResponseCall.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    // Any other status code, or an empty body, is dropped with no message to the
                    // user.
                    if (response.code() == 200 && response.body() != null) {

                        String encryptedText = response.body().getPayload();
                        String randomIV1 = encryptedText.substring(1, 17); //get random string 1 from data
                        String randomIV2 = encryptedText.substring(encryptedText.length() - 17, encryptedText.length() - 1); //get random string 2 from data
                        String randomIV = randomIV1 + randomIV2; //concatenating two string gives a random IV string of 32 length
                        // replace removes every occurrence of each half, leaving the first
                        // character, the encrypted middle and the last character.
                        encryptedText = encryptedText.replace(randomIV1, "");
                        encryptedText = encryptedText.replace(randomIV2, "");

                        try {
                            // Decryption uses the key built from the response's own halves, not
                            // generatedRandomString.
                            String decryptCipherText = cryptLib.decryptCipherTextWithRandomIV(encryptedText, randomIV);
                            Gson gson = new Gson();
                            Common_API_response common_api_response = gson.fromJson(decryptCipherText, Common_API_response.class);
                            // The server's message shows first, so a refusal without data is
                            // shown too. The token is replaced only after a successful decrypt.
                            // The next request then sends the new token as its bearer value.
                            Toast.makeText(OtpActivity.this, common_api_response.getMsg(), Toast.LENGTH_SHORT).show();
                            AppCommonValues.token = common_api_response.getData().getToken();
                            // Resetting the remaining time before startTimer makes the new
                            // countdown run the full thirty seconds.
                            mTimeLeftInMillis = START_TIME_IN_MILLIS;
                            startTimer();
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    // Transport failures show the error text; the timer is not restarted, so the
                    // resend link stays enabled.
                    Toast.makeText(OtpActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    private void otpSubmit(String mobNum, String otp) {
        // The dialog cannot be dismissed by the user; only the two callbacks below close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);// disable dismiss by tapping outside of the dialog
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        Otp_Submit_Interfaces otpSubmit_interface = RetrofitClient.getObject(this).create(Otp_Submit_Interfaces.class);

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobileNumber", mobNum);
            // The "otp" field carries the lower-case SHA-256 hash that the caller computed, not
            // the raw code.
            jsonObject.put("otp", otp);
            String inputString = jsonObject.toString();
            String cipherText = cryptLib.encryptPlainTextWithRandomIV(inputString, generatedRandomString);
            StringBuffer stringBuffer = new StringBuffer(cipherText);
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            String token = "bearer " + AppCommonValues.token;
            CommonApiRequest commonApiRequest = new CommonApiRequest(stringBuffer.toString());
            Call<Common_API_response> otpSubmitApiCall = otpSubmit_interface.otpSubmitApiCall(token, commonApiRequest);
            otpSubmitApiCall.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    // The progress dialog closes before the response is checked, so it also closes
                    // for non-200 answers.
                    progressDialog.dismiss();
                    if (response.code() == 200 && response.body() != null) {

                        String encryptedText = response.body().getPayload();
                        String randomIV1 = encryptedText.substring(1, 17); //get random string 1 from data
                        String randomIV2 = encryptedText.substring(encryptedText.length() - 17, encryptedText.length() - 1); //get random string 2 from data
                        String randomIV = randomIV1 + randomIV2; //concatenating two string gives a random IV string of 32 length
                        encryptedText = encryptedText.replace(randomIV1, "");
                        encryptedText = encryptedText.replace(randomIV2, "");

                        try {
                            String decryptCipherText = cryptLib.decryptCipherTextWithRandomIV(encryptedText, randomIV);
                            Gson gson = new Gson();
                            Common_API_response common_api_response = gson.fromJson(decryptCipherText, Common_API_response.class);
                            // A false success flag shows the server's message and leaves the user
                            // on this screen with the code field as it was.
                            if (common_api_response.getSuccess().equals(true)) {
                                AppCommonValues.token = common_api_response.getData().getToken();
                                AppCommonValues.custName = common_api_response.getData().getCustName();
                                String feedbackCallId = common_api_response.getData().getPreviousFeedbackCallid();
                                // A null or empty previous call id means no feedback is pending,
                                // and the dashboard opens directly.
                                if (feedbackCallId != null && !feedbackCallId.equals("")) {
                                    // Stopping the resend timer here keeps its ticks from running
                                    // behind the feedback dialog.
                                    mCountDownTimer.cancel();
                                    feedbackDialog(feedbackCallId);
                                } else {
                                    AppCommonValues.lastLoginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
                                    mCountDownTimer.cancel();
                                    mTimerRunning = false;
                                    finish();
                                    Intent intent = new Intent(OtpActivity.this, DashboardActivity.class);
                                    intent.putExtra("lastLogin", AppCommonValues.lastLoginTime);
                                    intent.putExtra("custmobNum", mobNumeWithoutSeparator);
                                    intent.putExtra("custName", AppCommonValues.custName);
                                    intent.putExtra("afterOtp", true);
                                    startActivity(intent);
                                }
                                // The slide animation runs after both branches, including the one
                                // that only shows the feedback dialog.
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                Toast.makeText(OtpActivity.this, common_api_response.getMsg(), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                        }

                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(OtpActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Submits the feedback for an earlier call, tagged with feedbackTime "Later"; success opens
     * the dashboard and a refusal shows the feedback dialog again.
     */
    private void feedbackSubmitLater_API(final String callid, final String description, final String rating, final String feedbackReason) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading...");
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);// disable dismiss by tapping outside of the dialog
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        FeedbackSubmitLater_API feedbackSubmitAPI = RetrofitClient.getObject(this).create(FeedbackSubmitLater_API.class);
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("callId", callid);
            jsonObject.put("description", description);
            jsonObject.put("rating", rating);
            jsonObject.put("feedbackReason", feedbackReason);
            // The timing field is fixed at "Later" for every submission from this screen.
            jsonObject.put("feedbackTime", "Later");
            String inputString = jsonObject.toString();
            String cipherText = cryptLib.encryptPlainTextWithRandomIV(inputString, generatedRandomString);
            StringBuffer stringBuffer = new StringBuffer(cipherText);
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);

            String token = "bearer " + AppCommonValues.token;
            CommonApiRequest commonApiRequest = new CommonApiRequest(stringBuffer.toString());
            Call<Common_API_response> feedbackSubmitApiCall = feedbackSubmitAPI.feedbackSubmitApiCall(token, commonApiRequest);
            feedbackSubmitApiCall.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    // On any answer the progress dialog is dismissed first, so the reopened
                    // feedback dialog is not covered by it.
                    progressDialog.dismiss();
                    if (response.code() == 200 && response.body() != null) {

                        String encryptedText = response.body().getPayload();
                        String randomIV1 = encryptedText.substring(1, 17); //get random string 1 from data
                        String randomIV2 = encryptedText.substring(encryptedText.length() - 17, encryptedText.length() - 1); //get random string 2 from data
                        String randomIV = randomIV1 + randomIV2; //concatenating two string gives a random IV string of 32 length
                        encryptedText = encryptedText.replace(randomIV1, "");
                        encryptedText = encryptedText.replace(randomIV2, "");

                        try {
                            String decryptCipherText = cryptLib.decryptCipherTextWithRandomIV(encryptedText, randomIV);
                            Gson gson = new Gson();
                            Common_API_response common_api_response = gson.fromJson(decryptCipherText, Common_API_response.class);
                            // When success is false, the server's message is shown and the
                            // feedback dialog opens again.
                            if (common_api_response.getSuccess().equals(true)) {
                                // Success records the login time and opens the dashboard with the
                                // same extras the direct login path sends.
                                Toast.makeText(OtpActivity.this, "Feedback submitted successfully", Toast.LENGTH_SHORT).show();
                                AppCommonValues.lastLoginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
                                finish();
                                Intent intent = new Intent(OtpActivity.this, DashboardActivity.class);
                                intent.putExtra("lastLogin", AppCommonValues.lastLoginTime);
                                intent.putExtra("custmobNum", mobNumeWithoutSeparator);
                                intent.putExtra("custName", AppCommonValues.custName);
                                intent.putExtra("afterOtp", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            } else {
                                Toast.makeText(OtpActivity.this, common_api_response.getMsg(), Toast.LENGTH_SHORT).show();
                                feedbackDialog(callid);
                            }
                        } catch (Exception e) {
                        }

                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(OtpActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable alert holding a countdown label; both the Close button and the end of
     * the ten-second timer open the dashboard.
     */
    private void feedbackSubmitDialog(final Context context, String responseMessage) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(context.getResources().getString(R.string.video_branch));
        alertDialog.setMessage(responseMessage);

        final TextView tvTimer = new TextView(this);
        tvTimer.setPadding(40, 40, 40, 40);
        tvTimer.setGravity(Gravity.CENTER);
        tvTimer.setTextSize(20);
        alertDialog.setCancelable(false);

        alertDialog.setView(tvTimer);
        // The timer starts before the dialog is shown and writes straight into tvTimer, which the
        // dialog uses as its custom view.
        startTimerForFeedback(tvTimer);

        alertDialog.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppCommonValues.lastLoginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
                // Cancelling the timer stops its onFinish from opening the dashboard a second time
                // after Close.
                feedbackCountdownTimer.cancel();
                finish();
                Intent intent = new Intent(OtpActivity.this, DashboardActivity.class);
                intent.putExtra("lastLogin", AppCommonValues.lastLoginTime);
                intent.putExtra("custmobNum", mobNumeWithoutSeparator);
                intent.putExtra("custName", AppCommonValues.custName);
                intent.putExtra("afterOtp", true);
                startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        });
        alertDialog.show();
    }

    /**
     * Stores one string in the private "USER" preferences; apply writes to disk in the background,
     * so the call does not wait for the write.
     */
    void savePreference(String key, String value) {

        SharedPreferences sharedPreferences = getSharedPreferences("USER", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.apply();

    }

    /**
     * Builds the feedback form from the activity_feedback layout as a non-cancelable dialog, so a
     * rating has to be submitted before the flow can continue.
     */
    private void feedbackDialog(final String previousFeedbackCallid) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_feedback);
        TextView tvFeedBackHeading, tvFeedbackReason;
        tvFeedbackReason = dialog.findViewById(R.id.tvFeedbackReason);
        final TextView tvSubmit, tvCancel;
        tvFeedBackHeading = dialog.findViewById(R.id.tvFeedBackHeading);
        tvSubmit = dialog.findViewById(R.id.tvSubmit);
        tvCancel = dialog.findViewById(R.id.tv_cancel);
        ImageView ivBackButton = dialog.findViewById(R.id.ivBack);
        ImageView ivLogoutButton = dialog.findViewById(R.id.ivLogout);
        final EditText etComment = dialog.findViewById(R.id.etComment);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        dialog.setCancelable(false);
        tvFeedBackHeading.setText("You have not given your feedback on your last call. Please rate previous call and provide your valuable feedback.");
        // Cancel, back and logout are hidden, which leaves submit as the only visible way out of
        // the dialog.
        tvCancel.setVisibility(View.GONE);
        ivBackButton.setVisibility(View.GONE);
        ivLogoutButton.setVisibility(View.GONE);
        // The reason list loads asynchronously; until it arrives, feedbackReasonList stays null
        // and tapping the reason field does nothing.
        feedbackReason_API();

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is cast to int, which drops the fraction: 2.5 becomes 2, and
                // the reason picker then appears.
                ratingBarcount = (int) ratingBar.getRating();
                if (ratingBarcount <= 2) {
                    tvFeedbackReason.setVisibility(View.VISIBLE);
                } else {
                    tvFeedbackReason.setVisibility(View.GONE);
                }
            }
        });

        tvFeedbackReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new adapter and popup are built on each tap from the current list, anchored
                // under the reason field.
                if (feedbackReasonList != null) {
                    feedbackReasonAdapter = new ArrayAdapter<String>(OtpActivity.this, android.R.layout.simple_list_item_1, feedbackReasonList);
                    final ListPopupWindow popupWindow = new ListPopupWindow(OtpActivity.this);
                    popupWindow.setAnchorView(tvFeedbackReason);
                    popupWindow.setAdapter(feedbackReasonAdapter);
                    popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The chosen text is kept in selectedReason and sent with low ratings.
                            selectedReason = parent.getItemAtPosition(position).toString();
                            tvFeedbackReason.setText(selectedReason);
                            popupWindow.dismiss();
                        }
                    });
                    popupWindow.show();
                }


            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String feedbackComment = etComment.getText().toString();
                // The rating travels as text, for example 4 becomes "4".
                String countValue = String.valueOf(ratingBarcount);
                // A rating of 1 or 2 needs a non-empty comment; a rating of 0 asks for a rating
                // below.
                if (ratingBarcount > 0 && ratingBarcount <= 2) {
                    if (feedbackComment.equalsIgnoreCase("")) {
                        Toast.makeText(OtpActivity.this, "Please put comment in the description box", Toast.LENGTH_SHORT).show();
                    } else {
                        // The dialog closes before the request. A refused request opens it
                        // again; a failed one leaves the user on this screen with no dialog.
                        dialog.dismiss();
                        feedbackSubmitLater_API(previousFeedbackCallid, feedbackComment, countValue, selectedReason);
                    }
                } else if (!countValue.equalsIgnoreCase("0")) {
                    // Ratings of 3 or more send an empty reason, whatever was picked earlier, and
                    // an empty comment is accepted.
                    selectedReason = "";
                    dialog.dismiss();
                    feedbackSubmitLater_API(previousFeedbackCallid, feedbackComment, countValue, selectedReason);
                } else if (countValue.equalsIgnoreCase("0")) {
                    Toast.makeText(OtpActivity.this, "Please give your feedback rating", Toast.LENGTH_SHORT).show();

                }

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, records the login time and opens the dashboard without
                // sending any feedback.
                dialog.dismiss();
                AppCommonValues.lastLoginTime = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
                finish();
                Intent intent = new Intent(OtpActivity.this, DashboardActivity.class);
                intent.putExtra("lastLogin", AppCommonValues.lastLoginTime);
                intent.putExtra("custmobNum", mobNumeWithoutSeparator);
                intent.putExtra("custName", AppCommonValues.custName);
                intent.putExtra("afterOtp", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        dialog.show();

    }

    /**
     * Fetches the feedback reason names into feedbackReasonList for the low-rating picker.
     */
    private void feedbackReason_API() {
        Feedback_Reason_Interface feedbackReason_interface = RetrofitClient.getObject(this).create(Feedback_Reason_Interface.class);

        // This call sends no token and no request body; only its response is unpacked with the
        // spliced-halves layout.
        Call<Common_API_response> feedbackReasonCall = feedbackReason_interface.feedbackReasonApi();
        feedbackReasonCall.enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                if (response.code() == 200 && response.body() != null) {
                    String encryptedText = response.body().getPayload();
                    String randomIV1 = encryptedText.substring(1, 17); //get random string 1 from data
                    String randomIV2 = encryptedText.substring(encryptedText.length() - 17, encryptedText.length() - 1); //get random string 2 from data
                    String randomIV = randomIV1 + randomIV2; //concatenating two string gives a random IV string of 32 length
                    encryptedText = encryptedText.replace(randomIV1, "");
                    encryptedText = encryptedText.replace(randomIV2, "");
                    try {
                        String decryptCipherText = cryptLib.decryptCipherTextWithRandomIV(encryptedText, randomIV);
                        Gson gson = new Gson();
                        Common_API_response common_api_response = gson.fromJson(decryptCipherText, Common_API_response.class);

                        if (common_api_response.getSuccess().equals(true)) {
                            if (common_api_response.getSuccess().equals(true)) {
                                // The list is assigned before it is filled. If reading any element
                                // throws, the list stays partly filled.
                                feedbackReasonList = new ArrayList<String>();
                                // Each entry's reason name is added in the server's order, which
                                // is the order the popup lists them.
                                for (int j = 0; j < common_api_response.getData().getValues().size(); j++) {
                                    String feedbackReason = common_api_response.getData().getValues().get(j).getFeedbackReasonName();
                                    feedbackReasonList.add(feedbackReason);
                                }
                            }
                        } else {
                            // A false success flag shows the generic error text and leaves
                            // feedbackReasonList unchanged.
                            Toast.makeText(OtpActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                Toast.makeText(OtpActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Handles broadcasts whose action is "otp" in any letter case by copying the "message" extra
     * into the code field; unlike the retriever listener, it does not submit.
     */
    private IncomingSms receiver = new IncomingSms() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("otp")) {
                String message = intent.getStringExtra("message");
                etOtp.setText(message);

            }
        }
    };
}
