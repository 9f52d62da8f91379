// Stand-in for the AdMob SDK, which no registry serves: no ad network is reached, so no ad loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
