// Stand-in for the OneSignal push SDK (no push registration here): a received push as the extender service gets it.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
