package com.zalnebex.app.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.free.callrecorder.R;

/**
 * The Audience Network counterpart of AdmobUtils. Every member is static, so the interstitial is
 * shared across the whole process.
 */
public class FAN {
    private static final String PLACEMENT_FULL = "000000000000000_000000000000001";
    private static final String PLACEMENT_BANNER = "000000000000000_000000000000002";
    private static final String PLACEMENT_NATIVE = "000000000000000_000000000000003";

    /**
     * Set once the start ad is done, shown or not.
     */
    public static boolean isShowFullStart = false;
    private static InterstitialAd fullAd;

    public static void loadFullAds(Activity activity) {
        fullAd = new InterstitialAd(activity, PLACEMENT_FULL);
        fullAd.loadAd();
    }

    /**
     * Shows the interstitial once at the app's start when it is loaded.
     */
    public static boolean showFullStart() {
        if (!isShowFullStart && showInterstitialAd()) {
            isShowFullStart = true;
            return true;
        }
        return false;
    }

    public static boolean showInterstitialAd() {
        if (fullAd != null && fullAd.isAdLoaded()) {
            fullAd.show();
            return true;
        }
        return false;
    }

    /**
     * The layout must hold AdMob's ad_view; the banner goes beside it.
     */
    public static void loadBanner(Activity activity) {
        addAd(activity, R.id.ad_view, PLACEMENT_BANNER, AdSize.BANNER_HEIGHT_50);
    }

    /**
     * The layout must hold AdMob's adViewNative; the ad goes beside it.
     */
    public static void showNativeAd(Activity activity) {
        addAd(activity, R.id.adViewNative, PLACEMENT_NATIVE, AdSize.RECTANGLE_HEIGHT_250);
    }

    private static void addAd(Activity activity, int besideId, String placementId, AdSize adSize) {
        AdView adView = new AdView(activity, placementId, adSize);
        ((ViewGroup) activity.findViewById(besideId).getParent()).addView(adView);
        adView.loadAd();
    }
}
