// Stand-in for the Facebook Audience Network SDK (never fills): an ad object handed to listeners.
package com.facebook.ads;

public interface Ad {
}
