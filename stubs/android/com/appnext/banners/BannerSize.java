// Stand-in for the Appnext ads SDK (never fills): banner sizes.
package com.appnext.banners;

public enum BannerSize {
    BANNER
}
