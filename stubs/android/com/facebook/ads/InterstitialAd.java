// Stand-in for the Facebook Audience Network SDK (never fills): every load e() answers onError("No fill"); never loaded, show does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Load. */
    public void e() {
        AdError.postNoFill(() -> {
            if (listener != null) listener.onError(this, AdError.noFill());
        });
    }

    /** Loaded: never. */
    public boolean f() {
        return false;
    }

    /** Invalidated. */
    public boolean d() {
        return false;
    }

    /** Show: nothing to show. */
    public void g() {
    }

    public void destroy() {
    }
}
