// Stand-in for the Appnext ads SDK (never fills): the native ad loader's callbacks.
package com.appnext.nativeads;

import com.appnext.core.AppnextAdCreativeType;

public abstract class NativeAdListener {
    public void onAdLoaded(NativeAd nativeAd, AppnextAdCreativeType creativeType) {
    }

    public void onError(String error) {
    }
}
