/*
 * Banner callbacks are keyed by placement id. Loaded hands over the banner view; errors carry only
 * a message, without a placement id.
 */
package com.common.android.ads.platform.multiple.unity;

import android.view.View;

/**
 * A Unity Ads banner placement that UnityDelegateUtil relays the banner events to.
 */
public interface UnityAdapterBannerDelegate {
    String getPlacementId();

    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerUnloaded(String placementId);

    void onUnityBannerShow(String placementId);

    void onUnityBannerClick(String placementId);

    void onUnityBannerHide(String placementId);

    void onUnityBannerError(String message);
}
