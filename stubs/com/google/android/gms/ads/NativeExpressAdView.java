// Stand-in for the AdMob SDK, which no registry serves: a native ad view that stays empty; with no
// ad network here its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
    }
}
