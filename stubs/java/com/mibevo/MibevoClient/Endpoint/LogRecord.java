// Stand-in for the Mibevo video library's LogRecord (com.mibevo.MibevoClient.Endpoint.LogRecord; the
// library is not served by any registry): the type of VideoCallActivity's log listener callback.
// Nothing in the app calls a member of it, and the stand-in never makes one.
package com.mibevo.MibevoClient.Endpoint;

public class LogRecord {
}
