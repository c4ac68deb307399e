// Stand-in for Facebook Audience Network (not served here): a rewarded video that loads for a non-empty placement id; a show plays 1 s, completes, then closes.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No fill"));
            }
        });
    }

    /** The impression is the only report of the video opening. */
    public void show() {
        // Returns nothing, unlike Audience Network's boolean show, and the video here always
        // completes after InterstitialAd.ON_SCREEN_MS, so the reward is always earned.
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onLoggingImpression(this);
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        }, InterstitialAd.ON_SCREEN_MS);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
