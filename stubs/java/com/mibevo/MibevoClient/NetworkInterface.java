// Stand-in for the Mibevo video library's NetworkInterface (com.mibevo.MibevoClient.NetworkInterface;
// the library is not served by any registry): the type of VideoCallActivity's network-interface
// listener callbacks and its two nested enums. Nothing in the app calls a member of it, and the
// stand-in never makes one or reports one.
package com.mibevo.MibevoClient;

public class NetworkInterface {

    /** No constants: nothing in the app names one. */
    public enum NetworkInterfaceTransportType {
    }

    /** No constants: nothing in the app names one. */
    public enum NetworkInterfaceState {
    }
}
