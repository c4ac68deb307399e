/*
 * Each callback passes the SingleInterstitial concerned, so one manager can tell apart the many it
 * listens to. A failure to open is separate from a load failure.
 */
package com.common.android.ads.platform.multiple;

/**
 * How a SingleInterstitial tells its manager what happened to it.
 */
public interface MkInnerInterstitialListener {
    void onInterstitialAdLoaded(SingleInterstitial interstitial);

    void onInterstitialAdOpened(SingleInterstitial interstitial);

    /**
     * The ad did not open within the show timeout.
     */
    void onInterstitialAdOpenedFailed(SingleInterstitial interstitial);

    void onInterstitialAdClosed(SingleInterstitial interstitial);

    /**
     * A load failure carries a reason string; the open failure above carries only the
     * interstitial.
     */
    void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String loadFailedReason);

    void onInterstitialAdLeftApplication(SingleInterstitial interstitial);
}
