/*
 * Lazily created singleton whose calls go straight to MkMultipleHouseInterstitials.getInstance().
 * Unlike the banner and rect wrappers, it registers nothing for the activity lifecycle. The inited
 * flag is only stored and returned. onDestroy has the wrapped object destroy itself and drops the
 * instance, so a later getInstance wraps afresh.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleHouseInterstitials;

/**
 * The house interstitial kind as AdsManager drives it: a facade over the MkMultipleHouseInterstitials instance.
 */
public class HouseInterstitialAds {
    private static HouseInterstitialAds instance;

    public MkMultipleHouseInterstitials mInterstitial;
    private boolean bInited = false;

    private HouseInterstitialAds() {
        mInterstitial = MkMultipleHouseInterstitials.getInstance();
    }

    public static HouseInterstitialAds getInstance() {
        if (instance == null) {
            synchronized (HouseInterstitialAds.class) {
                if (instance == null) {
                    instance = new HouseInterstitialAds();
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
        // Passes the wrapped object's answer through unchanged.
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
            // Cleared after the wrapped object's onDestroy, so a later getInstance does not return
            // this wrapper again.
            instance = null;
        }
    }
}
