/*
 * Runs the signed-in dashboard: it greets the customer, scrolls a banner strip automatically, and
 * asks the server to connect the customer to an agent by video call. Each request is JSON
 * encrypted by CryptLib with a value built from two random strings, and those strings are spliced
 * into the ciphertext; each response carries its own pair spliced the same way, which is cut out
 * and used to decrypt. Call progress lives in static AppCommonValues fields (callId, agentId,
 * roomKey, PORTAL) and the static isCallinQueue flag. These are shared with broadcast receivers
 * that react to queue updates, a received call, a missed call or a login elsewhere. While queued,
 * a looping promotional video replaces the banner strip, and cancel, receive or missed-call
 * handling restores the normal layout.
 */
package com.jalvovik.indusindbank.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.adapter.HorizontalScrollAdapter;
import com.jalvovik.indusindbank.api_interfaces.CallToAgentAPI_Interface;
import com.jalvovik.indusindbank.api_interfaces.Call_Cancel_Interface;
import com.jalvovik.indusindbank.api_interfaces.ServiceList_API_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.jalvovik.indusindbank.utility.SocketClass;
import com.jalvovik.indusindbank.utility.SocketHandler;
import com.jalvovik.indusindbank.utility.Util;
import com.jalvovik.indusindbank.mibevo.utils.AppUtils;
import com.socket.SocketLibrary;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The receivers are inner, non-static classes, so they reach this activity's views, fields and
 * dialog methods directly. onCreate registers an instance of each and onDestroy unregisters them.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Holds the activity itself; used for dialogs, toasts and the content resolver.
     */
    Context context = this;
    private static final String TAG = "Dashboard";
    DrawerLayout dashboardDrawer;
    ActionBarDrawerToggle actionBarDrawerToggle;
    ImageView ivBandwidthCheck, drawerMenu;
    TextView tvUserName, tvLastLogin, tvCallDesc, ivCall;
    RelativeLayout mainView;
    RecyclerView rvScroll;
    /**
     * Four entries that all point at the same slide drawable; this fixed-size list is what the
     * banner adapter shows.
     */
    List<Integer> arrayList = Collections.nCopies(4, R.drawable.slide_one);
    TextView tvScheduleCall;
    ImageView btnLogout;
    TextView tvCancel;
    LinearLayout callConnectingLayout, callLayout;
    String custName;
    /**
     * True only when the launching intent carries afterOtp set to true; it gates reading the login
     * extras, socket creation and the guide overlay.
     */
    boolean isAfterLogin;
    View layoutGuide;
    public VideoView promoVideoPlayer;
    /**
     * Static so it can be read without this instance. Set true only when the server puts the call
     * in the queue, and cleared when a call starts, is cancelled, is received or is missed.
     */
    public static boolean isCallinQueue;
    ProgressDialog progressDialog;
    String callToRm;
    // logout broadcast
    ForceLogoutReceiver forceLogoutReceiver;
    // callqueue broadcast
    QueueCallReceiver queueCallReceiver;
    ReceivedCallReceiver receivedCallReceiver;

    MissedCallreceiver missedCallreceiver;
    /**
     * Playback position in milliseconds, saved in onPause and restored in onResume.
     */
    int currentVideoPosition;

    /**
     * Created once in onCreate, and every encrypt and decrypt on this screen goes through it, so
     * it must exist before any request is sent.
     */
    CryptLib cryptLib;
    /**
     * The two random strings are kept apart because each one is inserted at a different spot in
     * outgoing ciphertext; their concatenation is the value passed to the cipher. They stay fixed
     * for the life of the activity, so every request from this screen reuses them.
     */
    String randomString1, randomString2, generatedRandomString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // stop user to open screenshot / recording screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // register all widgets
        drawerMenu = findViewById(R.id.drawerMenu);
        ivBandwidthCheck = findViewById(R.id.ivBandwidthCheck);
        dashboardDrawer = findViewById(R.id.dashboardDrawer);
        tvUserName = findViewById(R.id.tvUserName);
        tvLastLogin = findViewById(R.id.tvLastLogin);
        tvCallDesc = findViewById(R.id.tvCallDesc);
        mainView = findViewById(R.id.mainLayout);
        rvScroll = findViewById(R.id.rvScroll);
        ivCall = findViewById(R.id.ivCall);
        tvScheduleCall = findViewById(R.id.tvScheduleCall);
        btnLogout = findViewById(R.id.ivLogout);
        tvCancel = findViewById(R.id.tvCancel);
        callConnectingLayout = findViewById(R.id.CallConnectingLayout);
        callLayout = findViewById(R.id.callLayout);
        layoutGuide = findViewById(R.id.layoutDashBoardGuide);
        promoVideoPlayer = findViewById(R.id.videoPlayer);
        View view = layoutGuide.findViewById(R.id.view);

        // encryption
        try {
            cryptLib = new CryptLib();
            // Both strings must be ready before ivCall or tvCancel can fire a request, which is
            // why they are built here, before any listener is set.
            randomString1 = cryptLib.generateRandomIV16();
            randomString2 = cryptLib.generateRandomIV16();
            generatedRandomString = randomString1 + randomString2;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        // disable cancel btn
        tvCancel.setEnabled(false);

        // set current activity
        AppCommonValues.currentActivity = this;

        // read intent extras
        Intent intent = getIntent();
        // Each extra below is read only when an intent is present; without one the greeting falls
        // back to the static values.
        if (intent != null) {
            callToRm = intent.getStringExtra("callAgent");
            isAfterLogin = intent.getBooleanExtra("afterOtp", false);
            if (isAfterLogin) {
                custName = intent.getStringExtra("custName");
                // Stored in the static field so the "Last Login" line below and other screens read
                // the same value.
                AppCommonValues.lastLoginTime = intent.getStringExtra("lastLogin");
                AppCommonValues.phoneNum = intent.getStringExtra("custmobNum");

                // create socket
                if (!AppCommonValues.phoneNum.equals("")) {
                    // The socket is opened only when a phone number was passed in, because the
                    // connection is keyed by that number.
                    createSocket();
                }
                // show "Guide" view for user after OTP login
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(DashboardActivity.this, R.anim.fade_out);
                        // The delay lets the dashboard draw first. The visibility check means a
                        // second post does nothing if the guide is already showing.
                        if (layoutGuide.getVisibility() == View.GONE) {
                            layoutGuide.setVisibility(View.VISIBLE);
                        }
                    }
                }, 500);
            }
        }
        // Tapping the guide's inner view hides the whole overlay. Nothing else in this activity
        // shows it again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutGuide.setVisibility(View.GONE);
            }
        });

        drawerMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the drawer from the left edge, which is where the slide handler below
                // expects it.
                dashboardDrawer.openDrawer(Gravity.LEFT);
            }
        });

        ivBandwidthCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bandwidth check screen, using the same slide transition as the other
                // forward navigations here.
                startActivity(new Intent(DashboardActivity.this, CheckBandwidth.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // set UserName and last Login time
        if (!AppCommonValues.custName.equals("")) {
            // A non-empty static customer name takes precedence. Otherwise the custName extra from
            // the intent is shown.
            tvUserName.setText("Welcome " + AppCommonValues.custName);
        } else {
            tvUserName.setText(String.format("Welcome %s", custName));
        }
        tvLastLogin.setText("Last Login: " + AppCommonValues.lastLoginTime);

        // navigation drawer
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, dashboardDrawer, R.string.drawer_open, R.string.drawer_closed) {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Moves the main content along with the drawer instead of letting the drawer cover
                // it. For example, a 300 px wide drawer half open (offset 0.5) shifts the content
                // 150 px to the right.
                mainView.setTranslationX(slideOffset * drawerView.getWidth());
                // Bringing the drawer to the front and requesting a layout keeps it drawn above
                // the shifted content on every slide step.
                dashboardDrawer.bringChildToFront(drawerView);
                dashboardDrawer.requestLayout();
            }
        };
        // Routes drawer events through the toggle so that the onDrawerSlide override above runs.
        dashboardDrawer.setDrawerListener(actionBarDrawerToggle);


        // for image auto scroll set layout manager in recycleView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // A horizontal, non-reversed layout lets smoothScrollBy(20, 0) below move the strip
        // sideways.
        rvScroll.setLayoutManager(layoutManager);
        HorizontalScrollAdapter adapter = new HorizontalScrollAdapter(this, arrayList);
        rvScroll.setAdapter(adapter);

        // smooth auto scrolling
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves 20 pixels every 10 ms after an initial 1 s delay, about 2000 pixels a
                // second. The runnable posts itself again each time until the screen is destroyed.
                rvScroll.smoothScrollBy(20, 0);
                if (!isDestroyed()) {
                    mHandler.postDelayed(this, 10);
                }
            }
        }, 1000);

        // call to agent here
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the connecting layout as soon as the button is tapped, before any
                // server reply. A failed or unsuccessful reply leaves this layout in place.
                callConnectingLayout.setVisibility(View.VISIBLE);
                callLayout.setVisibility(View.GONE);
                tvLastLogin.setVisibility(View.GONE);
                tvUserName.setVisibility(View.GONE);

                String deviceBrand = Build.MANUFACTURER;
                String deviceName = Build.MODEL;
                // The ANDROID_ID value is what gets sent in the request's imeiNo field.
                String imeiNo = Settings.Secure.getString(
                        DashboardActivity.this.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                // Sent as deviceId, next to the ANDROID_ID value above.
                String deviceId = AppUtils.getUniqueID(DashboardActivity.this);
                String callMedium = "mobile";
                // Arguments follow callToAgent's parameter order. deviceOs is fixed to Android,
                // and deviceIp and staticIp are sent as empty strings.
                callToAgent(AppCommonValues.serviceForCall, AppCommonValues.languageCd, AppCommonValues.phoneNum, deviceBrand, "Android", deviceName, deviceId, "", imeiNo, "", callMedium);
            }
        });

        // start schedule call activity
        tvScheduleCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Schedule-call flow; this screen stays on the back stack under it.
                startActivity(new Intent(DashboardActivity.this, ScheduleCallActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // call logout dialog for logout
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through the shared Util dialog rather than finishing here.
                Util.logoutdialog(context);
            }
        });

        // perform call cancel
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // agentId is filled only when the server answers Initiated, so an empty value
                // means no agent has taken the call yet and it can still be cancelled; once an
                // agent is set, only the toast is shown.
                if (AppCommonValues.agentId.equals("")) {
                    callCancelDialog(context, "Do you want to cancel the call?");
                } else {
                    Toast.makeText(context, "Can't cancel the call", Toast.LENGTH_LONG).show();
                }
            }
        });

        // queue call receiver
        queueCallReceiver = new QueueCallReceiver();
        // received call receiver
        receivedCallReceiver = new ReceivedCallReceiver();
        // forceLogout receiver
        forceLogoutReceiver = new ForceLogoutReceiver();
        // missedCall receiver
        missedCallreceiver = new MissedCallreceiver();

        // register broadcast for queueCall , receivedCall, logIn from another device, call missed
        ContextCompat.registerReceiver(this, queueCallReceiver, new IntentFilter("queuecallBroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // All four receivers use RECEIVER_NOT_EXPORTED, so only broadcasts from inside this app
        // reach them. Each action string here must match the one its sender uses.
        ContextCompat.registerReceiver(this, receivedCallReceiver, new IntentFilter("receiveCallBroadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, forceLogoutReceiver, new IntentFilter("socketElseWhereLogin"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, missedCallreceiver, new IntentFilter("missedCall"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * create socket
     */
    private void createSocket() {
        // The socket helpers are stored in static fields so other screens can reach the same
        // connection. The socket URL is simply the API base URL.
        AppCommonValues.socketHandler = new SocketHandler(this);
        AppCommonValues.socketClass = new SocketClass();
        AppCommonValues.socketLib = new SocketLibrary();
        AppCommonValues.socket_url = AppCommonValues.base_url;
        // Connects with the customer's phone number, which onCreate has already checked is not
        // empty.
        AppCommonValues.socketHandler.getConnect(AppCommonValues.socket_url, AppCommonValues.phoneNum);
    }

    /**
     * service list API
     */
    private void serviceListApi() {
        Retrofit retrofit = RetrofitClient.getObject(this);
        ServiceList_API_Interface serviceListInterface = retrofit.create(ServiceList_API_Interface.class);
        Call<Common_API_response> serviceListCall = serviceListInterface.serviceListApiCall();
        serviceListCall.enqueue(new Callback<Common_API_response>() {
            @Override
            public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                if (response.code() == 200 && response.body() != null) {
                    String paylod = response.body().getPayload();
                    String firstRandomIV = paylod.substring(1, 17);
                    String secondRandomIV = paylod.substring(paylod.length() - 17, paylod.length() - 1);
                    String concatRandomIV = firstRandomIV + secondRandomIV;
                    String encryptedData = paylod.replace(firstRandomIV, "").replace(secondRandomIV, "");

                    try {
                        String decryptedData = cryptLib.decryptCipherTextWithRandomIV(encryptedData, concatRandomIV);
                        Common_API_response serviceListResponse = new Gson().fromJson(decryptedData, Common_API_response.class);
                        if (serviceListResponse.getSuccess().equals(true)) {
                            AppCommonValues.serviceList = new ArrayList<>();
                            AppCommonValues.serviceName = new ArrayList<>();
                            AppCommonValues.serviceCode = new ArrayList<>();
                            AppCommonValues.serviceDesc = new ArrayList<>();
                            int listSize = serviceListResponse.getData().getValues().size();
                            if (listSize > 0) {
                                for (int i = 0; i < serviceListResponse.getData().getValues().size(); i++) {
                                    if (serviceListResponse.getData().getValues().get(i).getFilePath() != null) {
                                        if (AppCommonValues.custStatus.equalsIgnoreCase("no")) {
                                            if (serviceListResponse.getData().getValues().get(i).getServiceFor().equalsIgnoreCase("all")) {
                                                AppCommonValues.serviceList.add(serviceListResponse.getData().getValues().get(i).getFilePath());
                                                AppCommonValues.serviceName.add(serviceListResponse.getData().getValues().get(i).getServiceName());
                                                AppCommonValues.serviceCode.add(serviceListResponse.getData().getValues().get(i).getServiceCd());
                                                AppCommonValues.serviceDesc.add(serviceListResponse.getData().getValues().get(i).getServiceDesc());
                                            }
                                        } else {
                                            AppCommonValues.serviceList.add(serviceListResponse.getData().getValues().get(i).getFilePath());
                                            AppCommonValues.serviceName.add(serviceListResponse.getData().getValues().get(i).getServiceName());
                                            AppCommonValues.serviceCode.add(serviceListResponse.getData().getValues().get(i).getServiceCd());
                                            AppCommonValues.serviceDesc.add(serviceListResponse.getData().getValues().get(i).getServiceDesc());
                                        }
                                    }
                                }

                                // start choose service activity
                                startActivity(new Intent(DashboardActivity.this, ChooseServicesActivity.class));
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        }
                    } catch (Exception ex) {
                    }
                } else {
                    Toast.makeText(DashboardActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Common_API_response> call, Throwable t) {
                Toast.makeText(DashboardActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * call cancel API
     */
    public void callCancel() {
        // Sends the current callId to the cancel endpoint, encrypted and framed the same way as
        // the call request.
        Retrofit retrofit = RetrofitClient.getObject(this);
        Call_Cancel_Interface callCancelInterface = retrofit.create(Call_Cancel_Interface.class);
        JSONObject obj = new JSONObject();
        try {
            obj.put("callId", AppCommonValues.callId);
            // Encrypts the JSON text using the activity's concatenated random string.
            String encryptedRequest = cryptLib.encryptPlainTextWithRandomIV(obj.toString(), generatedRandomString);
            StringBuffer stringBuffer = new StringBuffer(encryptedRequest);
            // Splices the random halves around the ciphertext. For ciphertext ABCDE, the first
            // insert gives A, randomString1, BCDE; the second goes before the last character,
            // giving A, randomString1, BCD, randomString2, E.
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);
            CommonApiRequest apiRequest = new CommonApiRequest(stringBuffer.toString());

            Call<Common_API_response> cancelApicall = callCancelInterface.cancelApiCall(apiRequest);
            cancelApicall.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            String paylod = response.body().getPayload();
                            // Reverses the framing on the response. firstRandomIV is the 16
                            // characters from index 1 through 16; secondRandomIV is the 16
                            // characters just before the last one, so a 100-character payload
                            // yields indexes 83 through 98.
                            String firstRandomIV = paylod.substring(1, 17);
                            String secondRandomIV = paylod.substring(paylod.length() - 17, paylod.length() - 1);
                            String concatRandomIV = firstRandomIV + secondRandomIV;
                            // Both pieces are removed by text replacement to leave the ciphertext,
                            // and their concatenation is the value passed to the decrypt call.
                            String encryptedData = paylod.replace(firstRandomIV, "").replace(secondRandomIV, "");
                            try {
                                String decryptedData = cryptLib.decryptCipherTextWithRandomIV(encryptedData, concatRandomIV);
                                Common_API_response callCancelAPiResponse = new Gson().fromJson(decryptedData, Common_API_response.class);
                                // A successful cancel always takes the customer out of the queue,
                                // whichever branch follows.
                                if (callCancelAPiResponse.getSuccess().equals(true)) {
                                    isCallinQueue = false;
                                    // When the logout button started this cancel, the session
                                    // fields are reset and the flag is cleared instead of
                                    // rebuilding the dashboard layout.
                                    if (Util.isLogoutBtnTap) {
                                        // logout
                                        AppCommonValues.lastLoginTime = "";
                                        AppCommonValues.custName = "";
                                        AppCommonValues.phoneNum = "";
                                        AppCommonValues.agentId = "";
                                        AppCommonValues.callId = "";
                                        AppCommonValues.languageCd = "ENG";
                                        Util.isLogoutBtnTap = false;
                                    } else {
                                        // Restores the normal dashboard: the video is hidden and
                                        // stopped, and the banner strip, greeting and call buttons
                                        // come back.
                                        promoVideoPlayer.setVisibility(View.GONE);
                                        callConnectingLayout.setVisibility(View.GONE);
                                        callLayout.setVisibility(View.VISIBLE);
                                        tvLastLogin.setVisibility(View.VISIBLE);
                                        tvUserName.setVisibility(View.VISIBLE);
                                        rvScroll.setVisibility(View.VISIBLE);
                                        promoVideoPlayer.stopPlayback();
                                        // Undoes playPromotionalVideo's layout rule so the
                                        // greeting sits below the banner strip again instead of
                                        // below the hidden video.
                                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvUserName.getLayoutParams();
                                        params.removeRule(RelativeLayout.BELOW);
                                        params.addRule(RelativeLayout.BELOW, rvScroll.getId());
                                    }
                                } else {
                                    // An unsuccessful cancel keeps the connecting layout and shows
                                    // the server's message.
                                    callConnectingLayout.setVisibility(View.VISIBLE);
                                    callLayout.setVisibility(View.GONE);
                                    tvLastLogin.setVisibility(View.GONE);
                                    tvUserName.setVisibility(View.GONE);
                                    Toast.makeText(DashboardActivity.this, callCancelAPiResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    Toast.makeText(DashboardActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * call to agent API
     */
    private void callToAgent(String service, String language, String phoneNo, String deviceBrand, String deviceOs,
                             String deviceName, String deviceId, String deviceIp, String imeino, String staticIp, String callMedium) {
        progressDialog = new ProgressDialog(DashboardActivity.this);
        progressDialog.setTitle("Connecting...");
        progressDialog.setMessage("Please wait.");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        // Cleared at the start of each attempt; only the queued branch of the response sets it to
        // true again.
        isCallinQueue = false;
        Retrofit retrofit = RetrofitClient.getObject(this);
        CallToAgentAPI_Interface callToAgentInterface = retrofit.create(CallToAgentAPI_Interface.class);

        // encrypt data to get payload
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("service", service);
            jsonObject.put("language", language);
            jsonObject.put("phoneNo", phoneNo);
            jsonObject.put("deviceBrand", deviceBrand);
            jsonObject.put("deviceOs", deviceOs);
            jsonObject.put("deviceName", deviceName);
            jsonObject.put("imeiNo", imeino);
            jsonObject.put("deviceIp", deviceIp);
            jsonObject.put("deviceId", deviceId);
            jsonObject.put("staticIp", staticIp);
            jsonObject.put("CallMedium", callMedium);
            // Encrypted and framed exactly as in callCancel: randomString1 goes after the first
            // character and randomString2 before the last.
            String encryptedRequest = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);
            StringBuffer stringBuffer = new StringBuffer(encryptedRequest);
            stringBuffer.insert(1, randomString1);
            stringBuffer.insert(stringBuffer.length() - 1, randomString2);
            CommonApiRequest apiRequest = new CommonApiRequest(stringBuffer.toString());
            // This call, unlike the cancel request, carries the session token as a bearer
            // authorization value.
            String bearerToken = "bearer " + AppCommonValues.token;
            Call<Common_API_response> callToAgent = callToAgentInterface.callToAgent(bearerToken, apiRequest);
            callToAgent.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            // Response framing is unpacked exactly as in callCancel: 16 characters
                            // from index 1, and the 16 before the last character.
                            String paylod = response.body().getPayload();
                            String firstRandomIV = paylod.substring(1, 17);
                            String secondRandomIV = paylod.substring(paylod.length() - 17, paylod.length() - 1);
                            String concatRandomIV = firstRandomIV + secondRandomIV;
                            String encryptedData = paylod.replace(firstRandomIV, "").replace(secondRandomIV, "");
                            try {
                                String decryptedData = cryptLib.decryptCipherTextWithRandomIV(encryptedData, concatRandomIV);
                                Common_API_response callToAgentResponse = new Gson().fromJson(decryptedData, Common_API_response.class);
                                // On success the server's message is shown at once. The status
                                // then selects one of three branches: Initiated, downtime, or
                                // anything else, where the url field names a queue video or says
                                // blocked.
                                if (callToAgentResponse.getSuccess().equals(true)) {
                                    // call connect to agent
                                    tvCallDesc.setText(callToAgentResponse.getMsg());
                                    // Initiated means an agent and room are assigned. The cancel
                                    // button is hidden, and the onClick check stays false from
                                    // here because agentId is set.
                                    if (callToAgentResponse.getData().getStatus().equalsIgnoreCase("Initiated")) {
                                        tvCancel.setVisibility(View.GONE);
                                        String[] roomDetails = callToAgentResponse.getData().getUrl().split("join");
                                        AppCommonValues.roomKey = roomDetails[1].substring(1);
                                        AppCommonValues.PORTAL = roomDetails[0].replace("https://", "").replace("/", "");
                                        // callId and agentId are kept statically for cancel
                                        // checks, for the queue receiver and for the call screen.
                                        AppCommonValues.callId = callToAgentResponse.getData().getCallId();
                                        AppCommonValues.agentId = callToAgentResponse.getData().getAgentId();
                                        Log.e(TAG, "room details-->" +
                                                AppCommonValues.callId + AppCommonValues.agentId);
                                    } else if (callToAgentResponse.getData().getStatus().equalsIgnoreCase("downtime")) {
                                        // call downtime
                                        AppCommonValues.lastLoginTime = "";
                                        // Downtime clears more than logout does: the token and otp
                                        // are wiped too. The dialog text is then chosen by whether
                                        // the url contains holiday.
                                        AppCommonValues.custName = "";
                                        AppCommonValues.phoneNum = "";
                                        AppCommonValues.agentId = "";
                                        AppCommonValues.callId = "";
                                        AppCommonValues.token = "";
                                        AppCommonValues.otp = "";
                                        AppCommonValues.languageCd = "ENG";

                                        // show downtime dialog
                                        if (callToAgentResponse.getData().getUrl().contains("holiday")) {
                                            // public holiday
                                            Util.showAlertDialogAndExitApp(DashboardActivity.this,
                                                    DashboardActivity.this.getResources().getString(R.string.creditCardHoliday));
                                        } else {
                                            // normal downtime
                                            Util.showAlertDialogAndExitApp(DashboardActivity.this,
                                                    DashboardActivity.this.getResources().getString(R.string.creditCardNormal));
                                        }
                                    } else {
                                        // Any other status means the call is queued or refused.
                                        // The url field then carries either a promotional video
                                        // name or the word blocked.
                                        AppCommonValues.callId = callToAgentResponse.getData().getCallId();
                                        AppCommonValues.promoVideoUrl = callToAgentResponse.getData().getUrl();

                                        // A blocked number returns to the normal dashboard layout
                                        // with a toast, and isCallinQueue stays false.
                                        if (AppCommonValues.promoVideoUrl.equalsIgnoreCase("blocked")) {
                                            callConnectingLayout.setVisibility(View.GONE);
                                            callLayout.setVisibility(View.VISIBLE);
                                            tvLastLogin.setVisibility(View.VISIBLE);
                                            tvUserName.setVisibility(View.VISIBLE);
                                            Toast.makeText(DashboardActivity.this, "Your mobile number has been blocked", Toast.LENGTH_LONG).show();

                                        } else {
                                            // Queued: cancel becomes visible and tappable, and the
                                            // flag records the queued state for the receivers and
                                            // the cancel flow.
                                            tvCancel.setVisibility(View.VISIBLE);
                                            tvCancel.setEnabled(true);
                                            isCallinQueue = true;
                                            // call Queue Run Video
                                            String videoPath = AppCommonValues.base_url + "/ccms/" + AppCommonValues.promoVideoUrl;
                                            // The video is fetched from the API base URL plus
                                            // /ccms/ plus the name returned by the server.
                                            playPromotionalVideo(videoPath);
                                        }
                                    }
                                } else {
                                    // An unsuccessful reply only shows the server's message; the
                                    // connecting layout set by the tap stays visible.
                                    Toast.makeText(DashboardActivity.this, callToAgentResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    Toast.makeText(DashboardActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * play Promotional Video
     *
     * @param path
     */
    private void playPromotionalVideo(String path) {
        // An empty path does nothing. A path is also ignored while a video is already playing, so
        // a repeated queued reply does not restart playback.
        if (!path.isEmpty()) {
            if (!promoVideoPlayer.isPlaying()) {
                promoVideoPlayer.setVisibility(View.VISIBLE);
                // The video takes the banner strip's place; the cancel, receive and missed-call
                // paths reverse these two visibility changes.
                rvScroll.setVisibility(View.GONE);
                promoVideoPlayer.setVideoPath(path);
                promoVideoPlayer.start();
                // Looping is switched on once the player is prepared, so the video repeats for as
                // long as the customer waits.
                promoVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
                // Moves the greeting below the video player; callCancel removes this rule when it
                // restores the banner strip.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvUserName.getLayoutParams();
                params.addRule(RelativeLayout.BELOW, promoVideoPlayer.getId());
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closing the drawer here means the screen comes back with the drawer shut.
        dashboardDrawer.closeDrawers();
        // Saves where the queue video had reached so onResume can continue from that point.
        currentVideoPosition = promoVideoPlayer.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the player and seeks to the saved position from onPause.
        promoVideoPlayer.start();
        promoVideoPlayer.seekTo(currentVideoPosition);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every receiver registered in onCreate is released here, so none outlives the activity.
        Log.e("onDestroy", "entered");
        // unregister broadcast receiver
        unregisterReceiver(queueCallReceiver);
        unregisterReceiver(receivedCallReceiver);
        unregisterReceiver(forceLogoutReceiver);
        unregisterReceiver(missedCallreceiver);

        // closed socket connection
        AppCommonValues.socket.disconnect();

        // reset login value
        AppCommonValues.lastLoginTime = "";
        // Session fields go back to empty strings, and the language returns to ENG rather than
        // empty.
        AppCommonValues.custName = "";
        AppCommonValues.phoneNum = "";
        AppCommonValues.agentId = "";
        AppCommonValues.callId = "";
        AppCommonValues.languageCd = "ENG";

    }

    @Override
    public void onBackPressed() {
        // Back does not close the dashboard; it offers the logout dialog instead.
        Util.logoutdialog(context);
    }

    /**
     * clearAllData
     */
    private void clearAllData() {
        // clearAllData
        SharedPreferences sharedPreferences = getSharedPreferences("USER", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear().apply();
        //clear data
        AppCommonValues.lastLoginTime = "";
        AppCommonValues.custName = "";
        AppCommonValues.phoneNum = "";
        AppCommonValues.agentId = "";
        AppCommonValues.callId = "";
        AppCommonValues.languageCd = "ENG";
    }

    /**
     * Display Cancel Call Dialog
     *
     * @param context
     * @param message
     */
    public void callCancelDialog(Context context, String message) {
        // Yes dismisses the dialog and then sends the cancel request; No only dismisses it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Acme Finance");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // The layout changes only after the server confirms the cancel, in callCancel's
                // response handler.
                callCancel();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Display Missed Call Dialog
     *
     * @param context
     * @param message
     */
    public void missedCallAlertDialog(Context context, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("Acme Finance");
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                // Confirming the missed-call notice ends the queue and returns to the normal
                // dashboard layout.
                isCallinQueue = false;
                promoVideoPlayer.setVisibility(View.GONE);
                rvScroll.setVisibility(View.VISIBLE);
                // Stopping playback after hiding the player releases the looping video started by
                // playPromotionalVideo.
                promoVideoPlayer.stopPlayback();
                callConnectingLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.VISIBLE);
                tvLastLogin.setVisibility(View.VISIBLE);
                tvUserName.setVisibility(View.VISIBLE);
            }
        });
        alertDialog.show();
    }

    /**
     * Force Logout broadcast receiver
     */
    public class ForceLogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored. Each extra is a boolean under the same key as
            // its action name.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Shows the force-logout dialog from Util with the force_logout string.
                if (extras.getBoolean("socketElseWhereLogin")) {
                    // user alert dialog, that will show when logged in from another device
                    Util.forceLogoutDialog(DashboardActivity.this, DashboardActivity.this.getResources().getString(R.string.force_logout));
                }
            }
        }
    }

    /**
     * call queue broadcast receiver
     */
    public class QueueCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The queuecall extra is a string split on #: index 1 holds the room URL and index 2
            // the callId, so a value shaped A#URL#ID gives URL and ID. Index 0 is not read.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Cancel is shown again while the room details are refreshed from the socket
                // message.
                tvCancel.setVisibility(View.VISIBLE);
                String[] callQueueData = extras.getString("queuecall").split("#");
                // The room URL is parsed with the same join split as the Initiated branch of
                // callToAgent.
                String[] roomDetails = callQueueData[1].split("join");
                AppCommonValues.roomKey = roomDetails[1].substring(1);
                AppCommonValues.PORTAL = roomDetails[0].replace("https://", "").replace("/", "");
                AppCommonValues.callId = callQueueData[2];
            }
        }
    }

    /**
     * received call broadcast receiver
     */
    public class ReceivedCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only the current Dashboard opens the call screen; an older one left open below
                // it does not.
                if (extras.getBoolean("receiveCallBroadcast") && AppCommonValues.currentActivity == DashboardActivity.this) {
                    // Leaving the queue here stops the video and restores the banner strip before
                    // the video call screen opens on top.
                    isCallinQueue = false;
                    callConnectingLayout.setVisibility(View.GONE);
                    promoVideoPlayer.setVisibility(View.GONE);
                    rvScroll.setVisibility(View.VISIBLE);
                    promoVideoPlayer.stopPlayback();
                    // The dashboard stays under the call screen, and this receiver stays
                    // registered until onDestroy.
                    startActivity(new Intent(DashboardActivity.this, VideoCallActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    /**
     * missed call alert dialog broadcast receiver
     */
    public class MissedCallreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Only a missed-call broadcast whose missedCall extra is true opens the dialog;
                // the OK handler of that dialog restores the dashboard.
                if (extras.getBoolean("missedCall")) {
                    missedCallAlertDialog(context, "Your call has been missed");
                }
            }
        }
    }


}
