// Stand-in for the Appnext ads SDK (never fills): a banner request.
package com.appnext.banners;

public class BannerAdRequest {
}
