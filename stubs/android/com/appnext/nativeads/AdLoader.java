// Stand-in for the Appnext ads SDK (never fills): every load answers onError("No fill").
package com.appnext.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Context context, String placementId, NativeAdRequest request,
                            NativeAdListener listener, int count) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("No fill"));
    }
}
