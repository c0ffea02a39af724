// Stand-in for the Facebook Audience Network SDK (never fills): every load e() answers a(ad, "No fill"); its texts are empty since nothing loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void a(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Load. */
    public void e() {
        AdError.postNoFill(() -> {
            if (listener != null) listener.a(this, AdError.noFill());
        });
    }

    /** Unregisters the views. */
    public void r() {
    }

    /** Title. */
    public String m() {
        return null;
    }

    /** Social context. */
    public String l() {
        return null;
    }

    /** Call to action. */
    public String g() {
        return null;
    }

    /** Sponsored label. */
    public String o() {
        return null;
    }

    /** Has a call to action. */
    public boolean p() {
        return false;
    }

    /** Registers the views for clicks. */
    public void a(View view, MediaView iconView, List<View> clickableViews) {
    }
}
