// Stand-in for the Facebook Audience Network SDK (never fills): the error every load reports ("No fill", code 1001).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /** Runs the listener's error callback later on the main looper, as a network answer would come. */
    static void postNoFill(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static AdError noFill() {
        return new AdError(1001, "No fill");
    }
}
