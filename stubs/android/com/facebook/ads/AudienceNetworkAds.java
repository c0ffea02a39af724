// Stand-in for the Facebook Audience Network SDK (never fills): start-up calls, nothing to set up.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }

    public static void b(Context context) {
    }
}
