// Stand-in for the Facebook Audience Network SDK (never fills): the AdChoices mark of a native ad; an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeBannerAd ad, boolean expandable) {
        super(context);
    }
}
