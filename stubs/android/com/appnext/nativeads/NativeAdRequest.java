// Stand-in for the Appnext ads SDK (never fills): a native ad request.
package com.appnext.nativeads;

public class NativeAdRequest {
}
