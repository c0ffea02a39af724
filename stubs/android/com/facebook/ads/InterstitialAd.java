// Stand-in for the Facebook Audience Network SDK (never fills): every loadAd() answers onError("No fill");
// never loaded, show does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.postNoFill(() -> {
            if (listener != null) listener.onError(this, AdError.noFill());
        });
    }

    /** Never loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    /** Nothing to show. */
    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
