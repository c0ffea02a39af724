// Stand-in for the OneSignal push SDK (no push registration here): the app's push service; turns a delivered push into a result and hands it over on a worker thread.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
    static final String ACTION = "com.onesignal.NotificationExtender";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        String data = intent.getStringExtra("additionalData");
        if (data != null) {
            try {
                payload.additionalData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        // Processing may fetch a picture over the network, so it runs off the main thread.
        new Thread(() -> {
            try {
                onNotificationProcessing(result);
            } finally {
                new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId));
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
