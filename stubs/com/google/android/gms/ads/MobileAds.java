// Stand-in for Google Mobile Ads (not served here): records the start of the SDK and hands out the rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String appId) {
        // Only logs, while the real initialize starts the Mobile Ads SDK.
        Log.i("MobileAds", "initialized, app id = " + appId);
    }

    /** One rewarded video ad for the whole app. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
