// Stand-in for the OneSignal push SDK (no push registration here): the data of a received push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
