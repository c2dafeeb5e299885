// Stand-in for the Mibevo video library's LocalMicrophone (com.mibevo.MibevoClient.Device.LocalMicrophone; the library
// is not served by any registry): the type of VideoCallActivity's microphone listener callbacks.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Device;

public class LocalMicrophone {
}
