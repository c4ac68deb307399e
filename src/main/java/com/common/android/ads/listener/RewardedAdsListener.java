package com.common.android.ads.listener;

/**
 * Listener slot of the ad bases; nothing calls it.
 */
public interface RewardedAdsListener {
}
