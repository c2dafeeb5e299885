// Stand-in for the Mibevo video library's LocalSpeaker (com.mibevo.MibevoClient.Device.LocalSpeaker;
// the library is not served by any registry): the type of VideoCallActivity's speaker listener
// callbacks, and of VirtualAudioSource parameters, with the one member VideoCallActivity calls.
package com.mibevo.MibevoClient.Device;

public class LocalSpeaker {

    private int volume = 100;

    /** Keeps the volume, limited to 0..100; true once kept. */
    public boolean setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        return true;
    }
}
