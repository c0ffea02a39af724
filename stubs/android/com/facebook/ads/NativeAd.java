// Stand-in for the Facebook Audience Network SDK (never fills): a native ad; none is ever handed out.
package com.facebook.ads;

import android.view.View;

public class NativeAd implements Ad {
    public String getAdHeadline() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }
}
