/*
 * Each kind carries a fixed int from 0 to 6 that getValue returns;
 * showAd(AdTypeRewardedAds.getValue()) passes 5.
 */
package com.common.android.ads;

/**
 * The ad kinds as the per-type calls of AdsManager take them (showAd, removeAd, getAdid, ...) and
 * as the callbacks report them. These values are not the AD_* bit flags of AdsManager.setup().
 */
public enum AdType {
    AdTypeNone(0),
    AdTypeBannerAds(1),
    AdTypeRectAds(2),
    AdTypeInterstitialAds(3),
    AdTypeHouseInterstitialAds(4),
    AdTypeRewardedAds(5),
    AdTypeNativeAds(6);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
