/*
 * Synchronized lazy singleton with no state of its own: each call looks up BannerAds.getInstance()
 * and forwards the debug mode or inited flag. It therefore always reaches the current BannerAds,
 * including one rebuilt after BannerAds.onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.BannerAds;

/**
 * The Java side of BannerAds for a native (C++) game: AdsManager.setup() turns the kind on through it on
 * platforms other than Android and Unity.
 */
public class BannerAdsJni {
    private static BannerAdsJni instance;

    public static synchronized BannerAdsJni getInstance() {
        if (instance == null) {
            instance = new BannerAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        BannerAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        BannerAds.getInstance().setInited(inited);
    }
}
