// Stand-in for the Appnext ads SDK (never fills): a native ad; none is ever handed out.
package com.appnext.nativeads;

import android.view.View;

public class NativeAd {
    public String getAdTitle() {
        return null;
    }

    public void registerClickableViews(View view) {
    }
}
