/*
 * Each callback passes the SingleBanner concerned, so one manager can tell apart the banners it
 * listens to; only a load failure adds a code string.
 */
package com.common.android.ads.platform.multiple;

/**
 * How a SingleBanner tells its manager what happened to it.
 */
public interface MkInnerBannerListener {
    void onBannerAdLoaded(SingleBanner banner);

    void onBannerAdFailedToLoad(SingleBanner banner, String code);

    void onBannerAdClicked(SingleBanner banner);

    void onBannerAdOpened(SingleBanner banner);

    void onBannerAdClosed(SingleBanner banner);

    void onBannerAdLeftApplication(SingleBanner banner);
}
