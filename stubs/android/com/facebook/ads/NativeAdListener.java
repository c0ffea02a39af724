// Stand-in for the Facebook Audience Network SDK (never fills): the native (banner) ad's callbacks.
package com.facebook.ads;

public interface NativeAdListener {
    void a(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void f(Ad ad);
}
