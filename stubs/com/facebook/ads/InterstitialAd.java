// Stand-in for the Audience Network SDK, which no registry serves: an interstitial that never
// loads, since no ad network is reached here.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
