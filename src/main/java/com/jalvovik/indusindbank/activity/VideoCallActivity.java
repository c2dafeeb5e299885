/*
 * Runs the guest side of a video call. onCreate makes two random strings for request encryption,
 * finds the views, registers two broadcast receivers that only this app can reach, builds the
 * shared connector in AppCommonValues.mVidyoconnector and joins the room as a guest. The call
 * buttons and lifecycle methods switch microphone, speaker and camera privacy on the connector.
 * The mute flags in AppCommonValues record what the user chose, so privacy can be set back from
 * them after pause, restart or hold. A hold broadcast mutes everything and plays a looping
 * promotional video, and an unhold broadcast undoes this. The call ends either through an
 * encrypted hangup API call that must report success, or through a hangup broadcast; both paths
 * finish this screen and open FeedbackActivity.
 */
package com.jalvovik.indusindbank.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.jalvovik.indusindbank.R;
import com.jalvovik.indusindbank.api_interfaces.CallHangup_Interface;
import com.jalvovik.indusindbank.api_request.CommonApiRequest;
import com.jalvovik.indusindbank.api_response.Common_API_response;
import com.jalvovik.indusindbank.common.AppCommonValues;
import com.jalvovik.indusindbank.utility.CryptLib;
import com.jalvovik.indusindbank.utility.RetrofitClient;
import com.mibevo.MibevoClient.Connector.Connector;
import com.mibevo.MibevoClient.Connector.ConnectorPkg;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.LocalWindowShare;
import com.mibevo.MibevoClient.Endpoint.LogRecord;
import com.mibevo.MibevoClient.Endpoint.Participant;
import com.mibevo.MibevoClient.NetworkInterface;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Several connector listener interfaces are implemented, but most of the callbacks are empty. The
 * camera listener is registered when the connector is built. The microphone, participant, speaker
 * and window-share listeners are registered only after a successful join, in onSuccess.
 */
public class VideoCallActivity extends AppCompatActivity implements Connector.IConnect, Connector.IRegisterParticipantEventListener,
        Connector.IRegisterLogEventListener, Connector.IRegisterNetworkInterfaceEventListener, View.OnLayoutChangeListener,
        Connector.IRegisterLocalCameraEventListener, Connector.IRegisterLocalMicrophoneEventListener, Connector.IRegisterLocalSpeakerEventListener,
        Connector.IRegisterLocalWindowShareEventListener {

    /**
     * Sized to the full display by updateView. onLayoutChange then renders the connector view into
     * whatever view reports the change.
     */
    ViewGroup frame;
    private TextView txtAgentInfo;
    boolean doRender = false;

    private ProgressBar joinProgress;
    private View joinForm;
    private View promoVideoLayout;


    private boolean callStarted = false;
    private long joinCountDown = 0L;

    EndCallReceiver endCallReceiver;
    private VideoView promotional_videovw;
    private Handler handler;
    private boolean showStatistic = false;
    private FrameLayout fl_videoFrame;
    private ImageView iv_menu;
    private LinearLayout llFunctionality;
    private ImageView ivEndCall, ivMicOn, ivMicOff, ivCamOn, ivCamOff, ivCamRotateBack, ivCamRotateFront;
    /**
     * Static, so the value belongs to the class rather than to one activity instance. The hold
     * receiver sets it to true at once, but clears it inside a runnable posted to the UI thread.
     */
    private static boolean isOnHold = false;

    HoldUnholdReceiver holdUnholdReceiver;
    private static final String PORTAL = "video-portal.example";

    /**
     * randomString1 and randomString2 are made once per activity instance. Their concatenation is
     * the second argument to the encrypt call, and each part is also spliced into the ciphertext
     * sent to the server.
     */
    CryptLib cryptLib;
    String randomString1, randomString2, generatedRandomString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guest);
        // Keeps the display awake while the call runs; callEnded clears this flag again.
        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // FLAG_SECURE keeps the window content out of screenshots and off displays that are not
        // secure.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // If either exception is thrown, it is swallowed and cryptLib and the random strings stay
        // null. callHangupApiCall relies on all of them.
        try {
            cryptLib = new CryptLib();
            randomString1 = cryptLib.generateRandomIV16(); // generate the first part of random string
            randomString2=cryptLib.generateRandomIV16(); // generate the second part of random string
            generatedRandomString=randomString1+randomString2; // concatenate both string for the random string

        }catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }

        // joinForm and fl_videoFrame refer to the same join_params_frame view. One is used for
        // visibility changes and the other as the connector's render target.
        joinForm = findViewById(R.id.join_params_frame);
        promoVideoLayout=findViewById(R.id.promoVideolayout);
        // The agent text and the video player sit inside the promo layout, which is shown only
        // while the call is on hold.
        this.txtAgentInfo = promoVideoLayout.findViewById(R.id.txtAgentInfo);
        this.promotional_videovw = promoVideoLayout.findViewById(R.id.videoPlayer);
        holdUnholdReceiver = new HoldUnholdReceiver();
        endCallReceiver = new EndCallReceiver();
        joinProgress = findViewById(R.id.join_progress);
        joinProgress.setVisibility(View.GONE);

        // The receivers must be created above before initObjects registers them, and the views
        // must be found before buttonClickEvent attaches listeners to them.
        initObjects();
        buttonClickEvent();
    }

    private void initObjects() {

        // The Handler is created on the main thread in onCreate, so the delayed showViewAt calls
        // it posts also run on the main thread.
        handler = new Handler();//To show video in proper view on start call

        frame = findViewById(R.id.main_content);
        iv_menu = findViewById(R.id.imgvw_menu_plus);
        fl_videoFrame = findViewById(R.id.join_params_frame);
        llFunctionality = findViewById(R.id.llFunctionality);
        ivEndCall = findViewById(R.id.endCall);
        ivMicOn = findViewById(R.id.ivMicOn);
        ivMicOff = findViewById(R.id.ivMicOff);
        ivCamOn = findViewById(R.id.ivCamOn);
        ivCamOff = findViewById(R.id.ivCamOff);
        ivCamRotateBack = findViewById(R.id.ivCamRotateBack);
        ivCamRotateFront = findViewById(R.id.ivCamRotateFront);
        // The action strings "holdCallBroadcast" and "hangUpBroadcast" are what the two receiver
        // classes below react to. RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this
        // app.
        ContextCompat.registerReceiver(this, holdUnholdReceiver, new IntentFilter("holdCallBroadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, endCallReceiver, new IntentFilter("hangUpBroadcast"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // This runs last because the Connector constructor needs fl_videoFrame, which is found
        // above.
        initVideoconnectorObj();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

    }

    private void buttonClickEvent() {

        // isShown is false when the view or any ancestor is hidden, so a tap either shows the
        // control row or hides it.
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (llFunctionality.isShown()) {
                    llFunctionality.setVisibility(View.GONE);
                } else {
                    llFunctionality.setVisibility(View.VISIBLE);
                }
            }
        });
        ivEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is not torn down here. callEnded runs only after the server's encrypted
                // reply decodes with success true.
                callHangupApiCall();

            }
        });
        // These handlers set the AppCommonValues mute flags, which the resume and hold logic reads.
        ivMicOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Privacy true silences the microphone. The paired flag lets onRestart and the
                // hold logic set the same state again later.
                AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
                AppCommonValues.isMicOnMute = true;
                ivMicOn.setVisibility(View.GONE);
                ivMicOff.setVisibility(View.VISIBLE);
            }
        });
        ivMicOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommonValues.mVidyoconnector.setMicrophonePrivacy(false);
                AppCommonValues.isMicOnMute = false;
                ivMicOn.setVisibility(View.VISIBLE);
                ivMicOff.setVisibility(View.GONE);
            }
        });
        ivCamOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera privacy true stops local video. The icons swap so that the visible button
                // always offers the opposite action.
                AppCommonValues.mVidyoconnector.setCameraPrivacy(true);
                AppCommonValues.isVideoOnMute = true;
                ivCamOn.setVisibility(View.GONE);
                ivCamOff.setVisibility(View.VISIBLE);

            }
        });
        ivCamOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommonValues.mVidyoconnector.setCameraPrivacy(false);
                AppCommonValues.isVideoOnMute = false;
                ivCamOff.setVisibility(View.GONE);
                ivCamOn.setVisibility(View.VISIBLE);
            }
        });
        ivCamRotateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After switching to the other camera, privacy is set again from isVideoOnMute, so
                // the new camera keeps the user's mute choice. For example, with the camera muted
                // it stays private after the switch.
                AppCommonValues.mVidyoconnector.cycleCamera();
                if (AppCommonValues.isVideoOnMute) {
                    AppCommonValues.mVidyoconnector.setCameraPrivacy(true);
                } else {
                    AppCommonValues.mVidyoconnector.setCameraPrivacy(false);
                }
                ivCamRotateBack.setVisibility(View.GONE);
                ivCamRotateFront.setVisibility(View.VISIBLE);
            }
        });
        ivCamRotateFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does the same as the back-camera button: both call cycleCamera, and only
                // the icon that is shown alternates.
                AppCommonValues.mVidyoconnector.cycleCamera();
                if (AppCommonValues.isVideoOnMute) {
                    AppCommonValues.mVidyoconnector.setCameraPrivacy(true);
                } else {
                    AppCommonValues.mVidyoconnector.setCameraPrivacy(false);
                }
                ivCamRotateBack.setVisibility(View.VISIBLE);
                ivCamRotateFront.setVisibility(View.GONE);
            }
        });
    }


    private void initVideoconnectorObj() {
        // The UI context and package setup must happen before a Connector is created. onDestroy
        // undoes both at the very end.
        ConnectorPkg.setApplicationUIContext(this);
        ConnectorPkg.initialize();

        //Initialize the connector object
        AppCommonValues.mVidyoconnector = new Connector(fl_videoFrame,
                Connector.ConnectorViewStyle.MIBEVO_CONNECTORVIEWSTYLE_Default,15, "warning debug@MibevoClient all@LmiPortalSession all@LmiPortalMembership "
                + "info@LmiResourceManagerUpdates info@LmiPace info@LmiIce all@LmiSignaling warning info@MibevoClient info@LmiPortalSession "
                + "info@LmiPortalMembership info@LmiResourceManagerUpdates info@LmiPace info@LmiIce",
                "", 0L);
        Log.d("libVersion", AppCommonValues.mVidyoconnector.getVersion());

        AppCommonValues.mVidyoconnector.registerLocalCameraEventListener(this);

        // Before the first layout pass, getWidth and getHeight return 0. The render call is
        // therefore posted 2000 ms later, when the frame has a measured size.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppCommonValues.mVidyoconnector.showViewAt(fl_videoFrame, 0, 0,
                        fl_videoFrame.getWidth(), fl_videoFrame.getHeight());
            }
        }, 2000);
        // The join result arrives later through onSuccess or onFailure. unmuteAudioVideo lifts
        // privacy only for devices whose mute flag is false.
        joinConference();
        unmuteAudioVideo();
    }

    private void joinConference() {
        Log.e("cust_name", AppCommonValues.custName);

        Log.e("portal= ", AppCommonValues.PORTAL);

        // The portal, name and room key all come from AppCommonValues. callEnded and onDestroy
        // later set room key and portal to empty strings.
        AppCommonValues.mVidyoconnector.connectToRoomAsGuest(AppCommonValues.PORTAL, AppCommonValues.custName,AppCommonValues.roomKey, "", this);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the frame's size, so rendering is redone after the next layout.
        changeOrientation();
    }


    /**
     * Stretches frame to the full display size and adds a layout listener that removes itself on
     * first use (see onLayoutChange), so the render happens once for the new size.
     */
    private void updateView() {
        Display newDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        newDisplay.getSize(size);
        int width = size.x;
        int height = size.y;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height);
        frame.setLayoutParams(params);
        frame.addOnLayoutChangeListener(this);
        frame.requestLayout();
    }



    /**
     * Waits for the next global layout of fl_videoFrame and then, 2000 ms after that, renders the
     * connector at the frame's current size.
     */
    private void changeOrientation() {

        ViewTreeObserver vto = fl_videoFrame.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so it fires once per rotation. Otherwise
                    // every later layout pass would queue another showViewAt.
                    fl_videoFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppCommonValues.mVidyoconnector.showViewAt(fl_videoFrame, 0, 0,
                                    fl_videoFrame.getWidth(), fl_videoFrame.getHeight());
                        }
                    }, 2000);

                }

            });
        }
    }

    /**
     * Sends {"callId": AppCommonValues.callId} encrypted with generatedRandomString. randomString1
     * is inserted after the first character of the ciphertext and randomString2 before its last
     * character. Example: ciphertext "ABCD" with parts P and Q becomes "A"+P+"BCD" and then
     * "A"+P+"BC"+Q+"D". Any exception while building or sending the request is caught and dropped,
     * so nothing is shown to the user.
     */
    private void callHangupApiCall() {
        CallHangup_Interface callHangup_interface = RetrofitClient.getObject(VideoCallActivity.this).create(CallHangup_Interface.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("callId", AppCommonValues.callId);

            String encryptedRequest=cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), generatedRandomString);
            StringBuffer sb = new StringBuffer(encryptedRequest);
            sb.insert(1, randomString1);
            sb.insert(sb.length()-1, randomString2);
            Call<Common_API_response> responseCall = callHangup_interface.hangupApiCall(new CommonApiRequest(
                  sb.toString()));

            responseCall.enqueue(new Callback<Common_API_response>() {
                @Override
                public void onResponse(Call<Common_API_response> call, Response<Common_API_response> response) {
                    // Only an HTTP 200 with a body is handled. Any other code, or a null body,
                    // leaves the call running with no message.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            String dataWithRandomPrefix = response.body().getPayload();

                            // Reads the reply with the same layout: the 16 characters after the
                            // first character, and the 16 before the last one. For a 40-character
                            // payload these are substring(1,17) and substring(23,39), and their
                            // concatenation is the decrypt argument.
                            String firstRandomIV = dataWithRandomPrefix.substring(1, 17);
                            String secondRandomIV = dataWithRandomPrefix.substring(dataWithRandomPrefix.length() - 17, dataWithRandomPrefix.length() - 1);

                            String concatRandomIV = firstRandomIV + secondRandomIV;
                            // Removing both segments leaves the first character, the ciphertext
                            // and the last character. This string is what is passed to decryption.
                            String encryptedData = dataWithRandomPrefix.replace(firstRandomIV, "");
                            encryptedData = encryptedData.replace(secondRandomIV, "");

                            try {
                                String decryptedData = cryptLib.decryptCipherTextWithRandomIV(encryptedData, concatRandomIV);

                                Common_API_response common_api_response = new Gson().fromJson(decryptedData, Common_API_response.class);
                                // A decoded success of true ends the call, and false shows the
                                // error string. Any exception from decrypting or parsing is
                                // swallowed, and the call stays up.
                                if (common_api_response.getSuccess().equals(true)) {
                                    callEnded();
                                } else {
                                    Toast.makeText(VideoCallActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){

                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Common_API_response> call, Throwable t) {
                    // A transport failure shows the throwable's localized message, and the call
                    // stays connected.
                    Toast.makeText(VideoCallActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                }
            });
        }catch (Exception e){

        }



    }

    /**
     * Resets the window and the shared call values, puts back the join form, and moves to the
     * feedback screen. The connector itself is disconnected in onDestroy, which follows finish().
     */
    private void callEnded() {

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        callStarted = false;

        // These are cleared so that no later screen reuses this call's agent, room or portal.
        AppCommonValues.agentId = "";
        AppCommonValues.roomKey = "";
        AppCommonValues.PORTAL = "";
        joinProgress.setVisibility(View.GONE);
        joinForm.setVisibility(View.VISIBLE);
        llFunctionality.setVisibility(View.GONE);

        stopDevices();

        // finish and the switch to FeedbackActivity happen only when the shared connector exists.
        if (AppCommonValues.mVidyoconnector != null) {
            finish();
            startActivity(new Intent(this,FeedbackActivity.class));
            overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
        }

    }

    /**
     * Only clears doRender; no device is stopped here.
     */
    void stopDevices() {
        doRender = false;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The exception is caught and logged, so teardown goes on.
     */
    private void unregisterReceivers() {
        // Unregister the call broadcast recievers.
        try {
            unregisterReceiver(holdUnholdReceiver);
            unregisterReceiver(endCallReceiver);

        } catch (Exception e) {
            Log.e("onDestroyUnRegisterRec", "ExceptionCause: " + e.getMessage());
        }
    }

    /**
     * All three flags are reset so that the next call starts with microphone, speaker and camera
     * live.
     */
    private void setAudioVideoDataToFalse() {
        AppCommonValues.isVideoOnMute = false;
        AppCommonValues.isMicOnMute = false;
        AppCommonValues.isSpeakerOnMute = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Privacy is lifted only for devices whose flags are false, and then the connector is told
        // the app is in the foreground again. This undoes the blanket mute done in onPause.
        if (AppCommonValues.mVidyoconnector != null) {

            unmuteAudioVideo();
            AppCommonValues.mVidyoconnector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Foreground);
            Log.e("Resume", "ResumeCalled: Foreground");
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume. Here each device's privacy is set to match its flag,
        // including muting. onResume's unmuteAudioVideo then touches only the unmuted devices, so
        // the result still matches all three flags.
        audioVideoCheckingForHold();
        AppCommonValues.mVidyoconnector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Foreground);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Receivers are removed first so that no hold or hangup broadcast arrives while the
        // connector is being torn down.
        unregisterReceivers();
        setAudioVideoDataToFalse();
        AppCommonValues.roomKey = "";
        AppCommonValues.mVidyoconnector.disconnect();

        // Failures in listener removal, the second disconnect or disable are only logged, so the
        // package teardown below still runs.
        try {
            AppCommonValues.mVidyoconnector.unregisterLocalSpeakerEventListener();
            AppCommonValues.mVidyoconnector.unregisterParticipantEventListener();
            AppCommonValues.mVidyoconnector.unregisterLocalWindowShareEventListener();
            AppCommonValues.mVidyoconnector.disconnect();
            AppCommonValues.mVidyoconnector.disable();

        } catch (Exception e) {
            Log.e("onDestroy_3", e.toString());
        }
        // The package is let go only after the connector is done with it.
        ConnectorPkg.setApplicationUIContext(null);
        ConnectorPkg.uninitialize();

    }

    @Override
    public void onSuccess() {
        Log.e("onSuccess", "Join Conference Successfully");
        // The remaining listeners are registered only after a successful join, so device and
        // participant callbacks start from here.
        AppCommonValues.mVidyoconnector.registerLocalMicrophoneEventListener(this);
        AppCommonValues.mVidyoconnector.registerParticipantEventListener(this);
        AppCommonValues.mVidyoconnector.registerLocalSpeakerEventListener(this);
        AppCommonValues.mVidyoconnector.registerLocalWindowShareEventListener(this);
        this.runOnUiThread(new Runnable() {
            public void run() {
                joinProgress.setVisibility(View.GONE);
                iv_menu.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onFailure(Connector.ConnectorFailReason reason) {
        // A failed join is only logged; the screen does not change.
        Log.d("joining failure", reason.toString());
    }

    @Override
    public void onDisconnected(Connector.ConnectorDisconnectReason reason) {

    }
    /**
     * This and the other empty camera, microphone, participant, log and network callbacks below
     * change nothing on this screen.
     */
    @Override
    public void onLocalCameraAdded(LocalCamera localCamera) {

    }

    @Override
    public void onLocalCameraRemoved(LocalCamera localCamera) {

    }

    @Override
    public void onLocalCameraSelected(LocalCamera localCamera) {

    }

    @Override
    public void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState deviceState) {

    }

    @Override
    public void onLocalMicrophoneAdded(LocalMicrophone localMicrophone) {

    }

    @Override
    public void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone) {

    }

    @Override
    public void onDynamicParticipantChanged(ArrayList<Participant> arrayList) {

    }

    @Override
    public void onLoudestParticipantChanged(Participant participant, boolean b) {

    }

    @Override
    public void onLocalMicrophoneSelected(LocalMicrophone localMicrophone) {

    }

    @Override
    public void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState deviceState) {

    }

    @Override
    public void onLocalSpeakerAdded(LocalSpeaker localSpeaker) {
        // Each speaker that is added gets volume 100.
        localSpeaker.setVolume(100);
    }

    @Override
    public void onLocalSpeakerRemoved(LocalSpeaker localSpeaker) {

    }

    @Override
    public void onLocalSpeakerSelected(LocalSpeaker localSpeaker) {

    }

    @Override
    public void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState deviceState) {

    }

    @Override
    public void onLocalWindowShareAdded(LocalWindowShare localWindowShare) {
        // Each window share is selected as soon as it is added, so the one added last ends up
        // selected.
        AppCommonValues.mVidyoconnector.selectLocalWindowShare(localWindowShare);
    }

    @Override
    public void onLocalWindowShareRemoved(LocalWindowShare localWindowShare) {

    }

    @Override
    public void onLocalWindowShareSelected(LocalWindowShare localWindowShare) {

    }

    @Override
    public void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState deviceState) {

    }

    @Override
    public void onParticipantJoined(Participant participant) {
    }

    @Override
    public void onParticipantLeft(Participant participant) {
    }

    @Override
    public void onLog(LogRecord logRecord) {

    }

    @Override
    public void onNetworkInterfaceAdded(NetworkInterface networkInterface) {

    }

    @Override
    public void onNetworkInterfaceRemoved(NetworkInterface networkInterface) {

    }

    @Override
    public void onNetworkInterfaceSelected(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceTransportType networkInterfaceTransportType) {

    }

    @Override
    public void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface, NetworkInterface.NetworkInterfaceState networkInterfaceState) {

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The listener removes itself, so the render below happens once per updateView call rather
        // than on every layout change.
        view.removeOnLayoutChangeListener(this);
        int width = view.getWidth();
        int height = view.getHeight();
        // The view's new width and height are used, so the video fills the resized frame.
        AppCommonValues.mVidyoconnector.showViewAt(view, 0, 0, width, height);
    }

    /**
     * Runs on the UI thread. It mutes all three devices, hides the call controls, shows the promo
     * layout and plays the hold video. The URL is base_url + "/ccms/" + promoVideoUrl; for
     * example, base "B" and "v.mp4" give "B/ccms/v.mp4". A null or empty message leaves the
     * previous agent text in place.
     */
    private void showCallWaitingLayout(final String messageToShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                muteFunction();

                llFunctionality.setVisibility(View.GONE);
                promoVideoLayout.setVisibility(View.VISIBLE);
                String videoUrl = AppCommonValues.base_url+"/ccms/" + AppCommonValues.promoVideoUrl;
                playPromotionalVideo(videoUrl);

                if (messageToShow != null && !messageToShow.isEmpty()) {
                    txtAgentInfo.setText(messageToShow);
                }

            }
        });
    }

    /**
     * Sets privacy on all three devices but leaves the AppCommonValues flags unchanged. This is
     * why onPause can mute everything and the user's own choices still come back on resume.
     */
    private void muteFunction() {
        AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
        AppCommonValues.mVidyoconnector.setSpeakerPrivacy(true);
        AppCommonValues.mVidyoconnector.setCameraPrivacy(true);

    }

    /**
     * Never sets privacy to true. A device whose flag is true keeps whatever privacy state it
     * already has.
     */
    private void unmuteAudioVideo() {
        if (!AppCommonValues.isMicOnMute) {
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(false);
        }
        if (!AppCommonValues.isSpeakerOnMute) {
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(false);
        }
        if (!AppCommonValues.isVideoOnMute) {
            AppCommonValues.mVidyoconnector.setCameraPrivacy(false);
        }
    }

    //Checking Audio and Video on hold
    private void audioVideoCheckingForHold() {

        // The eight branches cover every combination of the three flags, and each one sets every
        // device's privacy equal to its flag. For example, mic false, speaker true and video false
        // leaves the microphone and camera live and the speaker silenced. All-true uses
        // muteFunction and all-false uses unmuteAudioVideo.
        if (AppCommonValues.isMicOnMute && AppCommonValues.isSpeakerOnMute && AppCommonValues.isVideoOnMute) {
            muteFunction();
        } else if (!AppCommonValues.isMicOnMute && AppCommonValues.isSpeakerOnMute && AppCommonValues.isVideoOnMute) {
            //Mic true and speaker and video on mute true
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(false);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(true);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(true);

        } else if (AppCommonValues.isMicOnMute && !AppCommonValues.isSpeakerOnMute && AppCommonValues.isVideoOnMute) {

            //Speaker true and mic and video on mute true
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(false);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(true);

        } else if (AppCommonValues.isMicOnMute && AppCommonValues.isSpeakerOnMute && !AppCommonValues.isVideoOnMute) {

            //video true and mic and speaker on mute true
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(true);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(false);

        } else if (!AppCommonValues.isMicOnMute && !AppCommonValues.isSpeakerOnMute && AppCommonValues.isVideoOnMute) {

            //mic and speaker true and video on mute true
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(false);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(false);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(true);

        } else if (!AppCommonValues.isMicOnMute && AppCommonValues.isSpeakerOnMute && !AppCommonValues.isVideoOnMute) {
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(false);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(true);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(false);

        } else if (AppCommonValues.isMicOnMute && !AppCommonValues.isSpeakerOnMute && !AppCommonValues.isVideoOnMute) {

            //mic on mute true and speaker and video true
            AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
            AppCommonValues.mVidyoconnector.setSpeakerPrivacy(false);
            AppCommonValues.mVidyoconnector.setCameraPrivacy(false);

        } else if (!AppCommonValues.isMicOnMute && !AppCommonValues.isSpeakerOnMute && !AppCommonValues.isVideoOnMute) {
            unmuteAudioVideo();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Muting here does not touch the flags, so onRestart and onResume can restore the user's
        // choices. Background mode is set after the devices are silenced.
        if (AppCommonValues.mVidyoconnector != null && fl_videoFrame != null) {
            AppCommonValues.mVidyoconnector.setCameraPrivacy(true);
            muteFunction();
            AppCommonValues.mVidyoconnector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Background);
        }
    }

    /**
     * An empty URL is ignored. A video that is already playing is not restarted, so repeated hold
     * broadcasts do not reset it. Looping is turned on once the player is prepared.
     */
    private void playPromotionalVideo(String videoUrl) {
        if (!videoUrl.isEmpty()) {
            if (!promotional_videovw.isPlaying()) {
                promotional_videovw.setVideoPath(videoUrl);
                promotional_videovw.start();
                promotional_videovw.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
            }
        }
    }
    @Override
    public void onBackPressed() {
    }

    /**
     * Expects a "hangUpBroadcast" string extra. A value containing "hangup#" disconnects, clears
     * the room key and opens feedback without calling the hangup API. An intent with no extras
     * only shows the error toast.
     */
    public class EndCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Log.e("agenthangup", bundle.getString("hangUpBroadcast"));

                String broadcastdata = bundle.getString("hangUpBroadcast");
                if (broadcastdata.contains("hangup#")) {
                    AppCommonValues.mVidyoconnector.disconnect();
                    AppCommonValues.roomKey = "";
                    finish();
                    startActivity(new Intent(VideoCallActivity.this,FeedbackActivity.class));
                    overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_right);
                }

            } else {
                Toast.makeText(context, getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Reads the "isOnHold" boolean, which is false when absent, and "holdMsg". The third
     * '#'-separated field of the message becomes the promo video path; for example "x#y#clip.mp4"
     * gives "clip.mp4". This must be set before showCallWaitingLayout builds the URL below.
     */
    public class HoldUnholdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean isCallOnHold = bundle.getBoolean("isOnHold");
            String holdmsg = bundle.getString("holdMsg");

            if (holdmsg != null && !holdmsg.equals("")) {
                Log.e("holdVideoUrlMsg", holdmsg);
                AppCommonValues.promoVideoUrl=holdmsg.split("#")[2];
                Log.e("promovideo", AppCommonValues.promoVideoUrl);

            }
            // All flags are set to true so that later pause, restart and resume cycles keep the
            // call muted. The camera is silenced inside showCallWaitingLayout by muteFunction.
            if (isCallOnHold) {
                isOnHold = true;
                AppCommonValues.isMicOnMute = true;
                AppCommonValues.isVideoOnMute = true;
                AppCommonValues.isSpeakerOnMute = true;
                AppCommonValues.mVidyoconnector.setSpeakerPrivacy(true);
                AppCommonValues.mVidyoconnector.setMicrophonePrivacy(true);
                showCallWaitingLayout("Your call is on hold");
            } else {
                // With the flags cleared, unmuteAudioVideo lifts privacy on all three devices.
                AppCommonValues.isMicOnMute = false;
                AppCommonValues.isVideoOnMute = false;
                AppCommonValues.isSpeakerOnMute = false;
                unmuteAudioVideo();
                VideoCallActivity.this.runOnUiThread(new Runnable() {
                    public void run() {

                        isOnHold = false;
                        promoVideoLayout.setVisibility(View.GONE);
                        llFunctionality.setVisibility(View.VISIBLE);
                        // The buttons show the microphone and camera live again, as just unmuted.
                        ivMicOn.setVisibility(View.VISIBLE);
                        ivMicOff.setVisibility(View.GONE);
                        ivCamOn.setVisibility(View.VISIBLE);
                        ivCamOff.setVisibility(View.GONE);
                        promotional_videovw.stopPlayback();

                       // SINGLE_TOP reuses the current instance when this activity is already at
                       // the top of its task, instead of creating a second one.
                       Intent intent=new Intent(VideoCallActivity.this,VideoCallActivity.class);
                       intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                       startActivity(intent);

                    }
                });

            }
        }
    }
}
