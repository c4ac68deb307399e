/*
 * Adds a WithInfo twin for each event except onRewarded. It declares no default methods, so an
 * implementer must supply both the plain and the WithInfo form of each event.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * AdsListener whose events also carry the ad object they come from.
 */
public interface ExtendedAdsListener extends AdsListener {
    void onAdsLoadedWithInfo(AdType adType, Object adObj);

    void onAdsFailedWithInfo(AdType adType, AdsErrorCode errorCode, Object adObj);

    void onAdsClickedWithInfo(AdType adType, Object adObj);

    void onAdsExpandedWithInfo(AdType adType, Object adObj);

    void onAdsCollapsedWithInfo(AdType adType, Object adObj);
}
