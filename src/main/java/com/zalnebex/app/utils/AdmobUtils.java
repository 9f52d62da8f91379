/*
 * Wraps Google Mobile Ads calls for an activity: two interstitials are each built and requested by
 * a load method, then shown by a matching show method once the ad has loaded, while banner and
 * native ad views are looked up by ID in the activity's current layout. The interstitials sit in
 * static fields, so a load call must come before its show call, and each new load replaces the
 * earlier ad object. Every method is static, and the singleton instance holds no state.
 */
package com.zalnebex.app.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.free.callrecorder.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdmobUtils {
    /**
     * Created on the first getInstance call; no method here reads it.
     */
    private static AdmobUtils instance;
    private static final String AD_UNIT_ID_adsFull = "ca-app-pub-0000000000000000/0000000001";
    private static final String AD_UNIT_ID_adsFull_start = "ca-app-pub-0000000000000000/0000000002";

    private static InterstitialAd adsFull;
    private static InterstitialAd adsFullStart;

    private AdmobUtils(){

    }

    public static AdmobUtils getInstance(){
        if(instance == null){
            instance = new AdmobUtils();
        }
        return instance;
    }

    public static void loadAdsFull(Activity context){
        // Each call discards any earlier ad, loaded or not, so showAdsFull only ever sees the
        // newest request.
        adsFull = new InterstitialAd(context);
        adsFull.setAdUnitId(AD_UNIT_ID_adsFull);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adsFull.loadAd(adRequest);
    }

    public static boolean showAdsFull(Activity context){
        boolean flag = false;
        // Returns false without showing when no load was started or the request is still pending
        // or has failed.
        if (adsFull != null && adsFull.isLoaded()) {
            adsFull.show();
            flag = true;
        }

        return flag;
    }

    public static void showBanner(Activity context){
        // The current layout must contain ad_view as an AdView, or the cast or the loadAd call
        // fails.
        AdView mAdView = (AdView)context.findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // FAN.loadBanner also runs after the AdMob banner request.
        FAN.loadBanner(context);
    }

    public static void hideBanner(Activity context){
        AdView mAdView = (AdView)context.findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);
    }

    public static void loadAdsNative(Activity context){
        final NativeExpressAdView adsView = (NativeExpressAdView) context.findViewById(R.id.adViewNative);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The listener is attached before loadAd so that onAdLoaded is not missed.
        adsView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The native view's parent must be a FrameLayout, and it is made visible only once
                // an ad arrives.
                FrameLayout parent = (FrameLayout) adsView.getParent();
                parent.setVisibility(View.VISIBLE);
            }
        });

        adsView.loadAd(adRequest);

    }

    public static void hideNativeAds(Activity context) {
        NativeExpressAdView adsView = (NativeExpressAdView) context.findViewById(R.id.adViewNative);
        // The null check lets this run on layouts that lack adViewNative.
        if(adsView != null){
            FrameLayout parent = (FrameLayout) adsView.getParent();
            parent.setVisibility(View.GONE);
            adsView.setVisibility(View.GONE);
        }
    }

    public static void loadAdsFullStart(Activity context){
        adsFullStart = new InterstitialAd(context);
        adsFullStart.setAdUnitId(AD_UNIT_ID_adsFull_start);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adsFullStart.loadAd(adRequest);
    }

    /**
     * Takes no activity and uses only the static ad from loadAdsFullStart.
     */
    public static boolean showAdsFullStart(){
        boolean flag = false;
        if (adsFullStart != null && adsFullStart.isLoaded()) {
            adsFullStart.show();
            flag = true;
        }

        return flag;
    }

}
