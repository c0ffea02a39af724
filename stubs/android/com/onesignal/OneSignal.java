// Stand-in for the OneSignal push SDK (no push registration here): start-up, a user id kept on this device, and delivery of a push to the app's extender service.
package com.onesignal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

public final class OneSignal {
    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void init() {
            appContext = context.getApplicationContext();
        }
    }

    private static Context appContext;

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Answers with this device's user id (made once, then kept) and no registration id; needs init() first. */
    public static void idsAvailable(IdsAvailableHandler handler) {
        Context context = appContext;
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString("user_id", userId).apply();
        }
        String id = userId;
        new Handler(Looper.getMainLooper()).post(() -> handler.idsAvailable(id, null));
    }

    /** Delivers a push (title, body, optional data) to the extender services the app registers. */
    public static void deliverPush(Context context, String title, String body, JSONObject additionalData) {
        Intent query = new Intent(NotificationExtenderService.ACTION).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            ServiceInfo service = info.serviceInfo;
            Intent intent = new Intent(NotificationExtenderService.ACTION)
                    .setClassName(service.packageName, service.name)
                    .putExtra("title", title)
                    .putExtra("body", body);
            if (additionalData != null) intent.putExtra("additionalData", additionalData.toString());
            context.startService(intent);
        }
    }
}
