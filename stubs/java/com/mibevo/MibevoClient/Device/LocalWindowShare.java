// Stand-in for the Mibevo video library's LocalWindowShare (com.mibevo.MibevoClient.Device.LocalWindowShare; the library
// is not served by any registry): the type of VideoCallActivity's window-share callbacks and of Connector.selectLocalWindowShare.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Device;

public class LocalWindowShare {
}
