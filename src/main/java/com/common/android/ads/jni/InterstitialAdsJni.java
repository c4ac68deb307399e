/*
 * Synchronized lazy singleton that stores nothing: each call forwards the debug mode or inited
 * flag to InterstitialAds.getInstance(). Because the lookup happens per call, it also reaches an
 * instance rebuilt after onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.InterstitialAds;

/**
 * The Java side of InterstitialAds for a native (C++) game: AdsManager.setup() turns the kind on through it on
 * platforms other than Android and Unity.
 */
public class InterstitialAdsJni {
    private static InterstitialAdsJni instance;

    public static synchronized InterstitialAdsJni getInstance() {
        if (instance == null) {
            instance = new InterstitialAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        InterstitialAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        InterstitialAds.getInstance().setInited(inited);
    }
}
