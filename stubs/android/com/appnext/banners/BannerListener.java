// Stand-in for the Appnext ads SDK (never fills): the banner's callbacks.
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;

public abstract class BannerListener {
    public void onAdLoaded(String bannerId, AppnextAdCreativeType creativeType) {
    }

    public void onError(String error) {
    }
}
