// Stand-in for the Mibevo video library's Connector (com.mibevo.MibevoClient.Connector.Connector;
// the library and its native code are not served by any registry): the constructor, members,
// nested enums and listener interfaces that VideoCallActivity uses. No native code: it plays a
// device and renderer that keep the state they are given and report a guest join through IConnect.
package com.mibevo.MibevoClient.Connector;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.LocalMicrophone;
import com.mibevo.MibevoClient.Device.LocalSpeaker;
import com.mibevo.MibevoClient.Device.LocalWindowShare;
import com.mibevo.MibevoClient.Endpoint.LogRecord;
import com.mibevo.MibevoClient.Endpoint.Participant;
import com.mibevo.MibevoClient.NetworkInterface;

import java.util.ArrayList;

/**
 * One call endpoint. It keeps the privacy of camera, microphone and speaker, the mode, the camera
 * facing, the selected window share, the view and region it renders into and the registered
 * listeners. It finds no devices, so it reports none to the device listeners.
 *
 * connectToRoomAsGuest reports through the given IConnect on the main thread, as a later message,
 * never inside the call: onSuccess when the portal and the room key are both non-empty, otherwise
 * onFailure (an empty portal: ConnectionFailed; an empty room key: InvalidRoomKey). disconnect() of
 * a joined or joining connector reports onDisconnected(Disconnected) the same way; a join still
 * pending is dropped. disable() ends the connector: a join still pending is never reported.
 *
 * The getters at the end only read the kept state back (for tests); the app calls none of them.
 */
public class Connector {

    public enum ConnectorViewStyle {
        MIBEVO_CONNECTORVIEWSTYLE_Default
    }

    public enum ConnectorMode {
        MIBEVO_CONNECTORMODE_Foreground,
        MIBEVO_CONNECTORMODE_Background
    }

    public enum ConnectorFailReason {
        /** No portal to reach. */
        MIBEVO_CONNECTORFAILREASON_ConnectionFailed,
        /** No room key to join with. */
        MIBEVO_CONNECTORFAILREASON_InvalidRoomKey
    }

    public enum ConnectorDisconnectReason {
        MIBEVO_CONNECTORDISCONNECTREASON_Disconnected
    }

    public interface IConnect {
        void onSuccess();

        void onFailure(ConnectorFailReason reason);

        void onDisconnected(ConnectorDisconnectReason reason);
    }

    public interface IRegisterParticipantEventListener {
        void onParticipantJoined(Participant participant);

        void onParticipantLeft(Participant participant);

        void onDynamicParticipantChanged(ArrayList<Participant> participants);

        void onLoudestParticipantChanged(Participant participant, boolean audioOnly);
    }

    public interface IRegisterLogEventListener {
        void onLog(LogRecord logRecord);
    }

    public interface IRegisterNetworkInterfaceEventListener {
        void onNetworkInterfaceAdded(NetworkInterface networkInterface);

        void onNetworkInterfaceRemoved(NetworkInterface networkInterface);

        void onNetworkInterfaceSelected(NetworkInterface networkInterface,
                                        NetworkInterface.NetworkInterfaceTransportType transportType);

        void onNetworkInterfaceStateUpdated(NetworkInterface networkInterface,
                                            NetworkInterface.NetworkInterfaceState state);
    }

    public interface IRegisterLocalCameraEventListener {
        void onLocalCameraAdded(LocalCamera localCamera);

        void onLocalCameraRemoved(LocalCamera localCamera);

        void onLocalCameraSelected(LocalCamera localCamera);

        void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state);
    }

    public interface IRegisterLocalMicrophoneEventListener {
        void onLocalMicrophoneAdded(LocalMicrophone localMicrophone);

        void onLocalMicrophoneRemoved(LocalMicrophone localMicrophone);

        void onLocalMicrophoneSelected(LocalMicrophone localMicrophone);

        void onLocalMicrophoneStateUpdated(LocalMicrophone localMicrophone, Device.DeviceState state);
    }

    public interface IRegisterLocalSpeakerEventListener {
        void onLocalSpeakerAdded(LocalSpeaker localSpeaker);

        void onLocalSpeakerRemoved(LocalSpeaker localSpeaker);

        void onLocalSpeakerSelected(LocalSpeaker localSpeaker);

        void onLocalSpeakerStateUpdated(LocalSpeaker localSpeaker, Device.DeviceState state);
    }

    public interface IRegisterLocalWindowShareEventListener {
        void onLocalWindowShareAdded(LocalWindowShare localWindowShare);

        void onLocalWindowShareRemoved(LocalWindowShare localWindowShare);

        void onLocalWindowShareSelected(LocalWindowShare localWindowShare);

        void onLocalWindowShareStateUpdated(LocalWindowShare localWindowShare, Device.DeviceState state);
    }

    private enum State { IDLE, CONNECTING, CONNECTED, DISABLED }

    private static final String VERSION = "stand-in 1.0";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private State state = State.IDLE;
    /** Counts join attempts, so a report posted for an earlier attempt is dropped. */
    private int attempt;
    private IConnect connectListener;
    private String portal, displayName, roomKey;

    private boolean cameraPrivacy;
    private boolean microphonePrivacy;
    private boolean speakerPrivacy;
    private ConnectorMode mode = ConnectorMode.MIBEVO_CONNECTORMODE_Foreground;
    private boolean frontCamera = true;
    private LocalWindowShare selectedWindowShare;

    private View view;
    private int viewX, viewY, viewWidth, viewHeight;

    private IRegisterLocalCameraEventListener localCameraListener;
    private IRegisterLocalMicrophoneEventListener localMicrophoneListener;
    private IRegisterLocalSpeakerEventListener localSpeakerListener;
    private IRegisterLocalWindowShareEventListener localWindowShareListener;
    private IRegisterParticipantEventListener participantListener;

    /**
     * viewId: the view the remote and local video render into (kept as showViewAt's view until
     * that is called). The view style, participant count, log filter, log file and user data are
     * accepted and not used.
     */
    public Connector(View viewId, ConnectorViewStyle viewStyle, int remoteParticipants,
                     String logFileFilter, String logFileName, long userData) {
        this.view = viewId;
    }

    public String getVersion() {
        return VERSION;
    }

    public boolean connectToRoomAsGuest(String portal, String displayName, String roomKey,
                                        String roomPin, final IConnect listener) {
        if (state != State.IDLE || listener == null) {
            return false;
        }
        final boolean hasPortal = portal != null && !portal.isEmpty();
        final boolean hasRoomKey = roomKey != null && !roomKey.isEmpty();
        state = State.CONNECTING;
        connectListener = listener;
        this.portal = portal;
        this.displayName = displayName;
        this.roomKey = roomKey;
        final int thisAttempt = ++attempt;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.CONNECTING || attempt != thisAttempt) {
                    return;
                }
                if (hasPortal && hasRoomKey) {
                    state = State.CONNECTED;
                    listener.onSuccess();
                } else {
                    state = State.IDLE;
                    connectListener = null;
                    listener.onFailure(hasPortal
                            ? ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_InvalidRoomKey
                            : ConnectorFailReason.MIBEVO_CONNECTORFAILREASON_ConnectionFailed);
                }
            }
        });
        return true;
    }

    public void disconnect() {
        if (state != State.CONNECTING && state != State.CONNECTED) {
            return;
        }
        final IConnect listener = connectListener;
        state = State.IDLE;
        connectListener = null;
        attempt++;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDisconnected(ConnectorDisconnectReason.MIBEVO_CONNECTORDISCONNECTREASON_Disconnected);
            }
        });
    }

    /** Ends the connector: no join is reported after this, and the listeners are dropped. */
    public void disable() {
        state = State.DISABLED;
        attempt++;
        connectListener = null;
        localCameraListener = null;
        localMicrophoneListener = null;
        localSpeakerListener = null;
        localWindowShareListener = null;
        participantListener = null;
        view = null;
    }

    public boolean showViewAt(View viewId, int x, int y, int width, int height) {
        view = viewId;
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        return true;
    }

    public boolean setCameraPrivacy(boolean privacy) {
        cameraPrivacy = privacy;
        return true;
    }

    public boolean setMicrophonePrivacy(boolean privacy) {
        microphonePrivacy = privacy;
        return true;
    }

    public boolean setSpeakerPrivacy(boolean privacy) {
        speakerPrivacy = privacy;
        return true;
    }

    public boolean setMode(ConnectorMode mode) {
        if (mode == null) {
            return false;
        }
        this.mode = mode;
        return true;
    }

    /** Switches between the front and the back camera; the camera privacy stays as it was. */
    public boolean cycleCamera() {
        frontCamera = !frontCamera;
        return true;
    }

    public boolean selectLocalWindowShare(LocalWindowShare localWindowShare) {
        selectedWindowShare = localWindowShare;
        return true;
    }

    public boolean registerLocalCameraEventListener(IRegisterLocalCameraEventListener listener) {
        localCameraListener = listener;
        return true;
    }

    public boolean registerLocalMicrophoneEventListener(IRegisterLocalMicrophoneEventListener listener) {
        localMicrophoneListener = listener;
        return true;
    }

    public boolean registerLocalSpeakerEventListener(IRegisterLocalSpeakerEventListener listener) {
        localSpeakerListener = listener;
        return true;
    }

    public boolean registerLocalWindowShareEventListener(IRegisterLocalWindowShareEventListener listener) {
        localWindowShareListener = listener;
        return true;
    }

    public boolean registerParticipantEventListener(IRegisterParticipantEventListener listener) {
        participantListener = listener;
        return true;
    }

    public boolean unregisterLocalSpeakerEventListener() {
        localSpeakerListener = null;
        return true;
    }

    public boolean unregisterLocalWindowShareEventListener() {
        localWindowShareListener = null;
        return true;
    }

    public boolean unregisterParticipantEventListener() {
        participantListener = null;
        return true;
    }

    // Read-only views of the kept state, for tests.

    public boolean getCameraPrivacy() {
        return cameraPrivacy;
    }

    public boolean getMicrophonePrivacy() {
        return microphonePrivacy;
    }

    public boolean getSpeakerPrivacy() {
        return speakerPrivacy;
    }

    /** The portal, display name and room key of the last connectToRoomAsGuest. */
    public String getPortal() {
        return portal;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRoomKey() {
        return roomKey;
    }

    public ConnectorMode getMode() {
        return mode;
    }

    /** True between a reported onSuccess and the next disconnect() or disable(). */
    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    /** True until the first cycleCamera(), then alternating. */
    public boolean isFrontCameraSelected() {
        return frontCamera;
    }
}
