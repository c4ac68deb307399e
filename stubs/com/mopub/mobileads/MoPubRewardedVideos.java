// Stand-in for the MoPub SDK (not served here): rewarded videos by ad unit id; one loads for a non-empty id, a show plays 1 s, then rewards 1 "reward" and closes.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an empty id fails; the real SDK fetches an ad over the network.
            if (TextUtils.isEmpty(adUnitId)) {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
                return;
            }
            loaded.add(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        if (adUnitId == null || !loaded.remove(adUnitId)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoStarted(adUnitId);
            }
        });
        // Ends by itself after a second with a fixed reward, unlike real ads.
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward("reward", 1, true));
                listener.onRewardedVideoClosed(adUnitId);
            }
        }, MoPubInterstitial.ON_SCREEN_MS);
    }
}
