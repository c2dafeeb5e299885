// Stand-in for the Mibevo video library's RemoteSpeaker (com.mibevo.MibevoClient.Device.RemoteSpeaker; the library
// is not served by any registry): a parameter type in VirtualAudioSource.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Device;

public class RemoteSpeaker {
}
