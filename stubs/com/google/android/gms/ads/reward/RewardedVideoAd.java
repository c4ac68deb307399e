// Stand-in for Google Mobile Ads (not served here): the app's one rewarded video; it loads for a non-empty unit id and a show plays 1 s, then rewards 1 "reward".
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    /** How long a shown video plays before it completes, in ms. */
    private static final long ON_SCREEN_MS = 1000;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only an empty unit id fails; the real SDK requests an ad over the network.
            loaded = !TextUtils.isEmpty(adUnitId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onRewardedVideoAdLoaded();
            } else {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onRewardedVideoCompleted();
                // The real reward type and amount come from the ad unit's settings.
                listener.onRewarded(new RewardItem("reward", 1));
                listener.onRewardedVideoAdClosed();
            }
        }, ON_SCREEN_MS);
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
