// Stand-in for the AdMob SDK, which no registry serves: no ad network is reached, so no ad loads.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
