// Stand-in for the Appnext ads SDK (never fills): an interstitial that never loads; show does nothing.
package com.appnext.ads.interstitial;

import android.content.Context;

public class Interstitial {
    public Interstitial(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
    }
}
