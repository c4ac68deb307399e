/*
 * One listener receives every ad kind, telling them apart by the AdType argument. Only the reward
 * callback carries no AdType; it reports the reward's name and amount and whether the ad was
 * skipped.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Events of every ad kind, reported with the kind they come from.
 */
public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode errorCode);

    void onAdsClicked(AdType adType);

    void onAdsExpanded(AdType adType);

    void onAdsCollapsed(AdType adType);

    /**
     * A rewarded ad ended: the reward's name and amount, and whether the user skipped it.
     */
    void onRewarded(String type, int amount, boolean isSkipped);
}
