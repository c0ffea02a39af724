// Stand-in for the Facebook Audience Network SDK (never fills): every loadAds() answers onAdError("No fill").
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        // The listener is read when the answer comes, so one set after loadAds() still hears it.
        AdError.postNoFill(() -> {
            if (listener != null) listener.onAdError(AdError.noFill());
        });
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
