/*
 * Synchronized lazy singleton that forwards only the debug mode, looking up
 * HouseInterstitialAds.getInstance() on each call. It holds no state, so it always reaches the
 * current instance.
 */
package com.common.android.ads.jni;

import com.common.android.ads.HouseInterstitialAds;

/**
 * The Java side of HouseInterstitialAds for a native (C++) game. House interstitials are preloaded
 * whenever they exist, so only the debug mode is passed on.
 */
public class HouseInterstitialAdsJni {
    private static HouseInterstitialAdsJni instance;

    public static synchronized HouseInterstitialAdsJni getInstance() {
        if (instance == null) {
            instance = new HouseInterstitialAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        HouseInterstitialAds.getInstance().setDebugMode(debug);
    }
}
