// Stand-in for the Mibevo video library's LocalCamera (com.mibevo.MibevoClient.Device.LocalCamera; the library
// is not served by any registry): the type of VideoCallActivity's camera listener callbacks.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Device;

public class LocalCamera {
}
