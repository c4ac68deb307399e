// Stand-in for Facebook Audience Network (not served here): an interstitial that loads for a non-empty placement id and stays on screen 1 s.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    /** How long a shown ad stays on screen before it closes, in ms. */
    static final long ON_SCREEN_MS = 1000;

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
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

    /**
     * Returns nothing and closes by itself after ON_SCREEN_MS, while Audience Network's show
     * returns whether it showed, and the ad stays until the user closes it.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onInterstitialDisplayed(this);
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        }, ON_SCREEN_MS);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
