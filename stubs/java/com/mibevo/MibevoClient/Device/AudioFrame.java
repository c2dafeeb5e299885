// Stand-in for the Mibevo video library's AudioFrame (com.mibevo.MibevoClient.Device.AudioFrame; the library
// is not served by any registry): a parameter type in VirtualAudioSource.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Device;

public class AudioFrame {
}
