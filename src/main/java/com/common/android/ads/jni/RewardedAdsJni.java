/*
 * Synchronized lazy singleton that stores nothing; the debug mode and inited flag go to
 * RewardedAds.getInstance() on each call. This also reaches a RewardedAds rebuilt after onDestroy.
 */
package com.common.android.ads.jni;

import com.common.android.ads.RewardedAds;

/**
 * The Java side of RewardedAds for a native (C++) game: AdsManager.setup() turns the kind on through it on
 * platforms other than Android and Unity.
 */
public class RewardedAdsJni {
    private static RewardedAdsJni instance;

    public static synchronized RewardedAdsJni getInstance() {
        if (instance == null) {
            instance = new RewardedAdsJni();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        RewardedAds.getInstance().setDebugMode(debug);
    }

    public void setInited(boolean inited) {
        RewardedAds.getInstance().setInited(inited);
    }
}
