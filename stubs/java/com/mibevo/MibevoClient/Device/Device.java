// Stand-in for the Mibevo video library's Device (com.mibevo.MibevoClient.Device.Device; the
// library is not served by any registry): only its nested DeviceState, the type the device
// listeners (VideoCallActivity) and VirtualAudioSource name.
package com.mibevo.MibevoClient.Device;

public class Device {

    /**
     * A device's state in a ...StateUpdated callback. No constants: nothing in the app names one,
     * and the stand-in reports no device states.
     */
    public enum DeviceState {
    }
}
