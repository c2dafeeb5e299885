// Stand-in for the Mibevo video library's Participant (com.mibevo.MibevoClient.Endpoint.Participant; the
// library is not served by any registry): the type of VideoCallActivity's participant listener callbacks.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Endpoint;

public class Participant {
}
