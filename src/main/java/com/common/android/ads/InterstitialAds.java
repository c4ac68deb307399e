/*
 * Lazily created singleton whose calls go straight to MkMultipleInterstitials.getInstance(), with
 * no lifecycle registration. The inited flag is only stored and returned. show reports the wrapped
 * object's answer. onDestroy destroys the wrapped object and drops this instance, so the next
 * getInstance creates a new wrapper.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleInterstitials;

/**
 * The interstitial kind as AdsManager drives it: a facade over the MkMultipleInterstitials instance.
 */
public class InterstitialAds {
    private static InterstitialAds instance;

    public MkMultipleInterstitials mInterstitial;
    private boolean bInited = false;

    private InterstitialAds() {
        mInterstitial = MkMultipleInterstitials.getInstance();
    }

    public static InterstitialAds getInstance() {
        if (instance == null) {
            synchronized (InterstitialAds.class) {
                if (instance == null) {
                    instance = new InterstitialAds();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        mInterstitial.setDebug(debug);
    }

    public void setInited(boolean inited) {
        bInited = inited;
    }

    public boolean isInited() {
        return bInited;
    }

    public void setAdsListener(AdsListener listener) {
        mInterstitial.setAdsListener(listener);
    }

    public void preload() {
        mInterstitial.preload();
    }

    /**
     * True when an ad is being shown.
     */
    public boolean show() {
        return mInterstitial.show();
    }

    public void interruptRequests() {
        mInterstitial.interruptRequests();
    }

    public void recoveryRequests() {
        mInterstitial.recoveryRequests();
    }

    public static void onDestroy() {
        if (instance != null) {
            instance.mInterstitial.onDestroy();
            // Dropping the reference is what lets getInstance build again after destruction.
            instance = null;
        }
    }
}
