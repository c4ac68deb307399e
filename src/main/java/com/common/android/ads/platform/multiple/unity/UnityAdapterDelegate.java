/*
 * getPlacementId tells which placement a delegate serves. The other methods carry readiness,
 * start, click, finish with its state, errors and placement state changes.
 */
package com.common.android.ads.platform.multiple.unity;

import com.unity3d.ads.UnityAds;

/**
 * A Unity Ads placement (interstitial or video) that UnityDelegateUtil relays the SDK's events to.
 */
public interface UnityAdapterDelegate {
    String getPlacementId();

    void onUnityAdsClick(String placementId);

    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState);

    void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState);
}
