// Stand-in for Google Mobile Ads (not served here): an interstitial that loads when it has a unit id and stays on screen 1 s.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {
    /** How long a shown ad stays on screen before it closes, in ms. */
    static final long ON_SCREEN_MS = 1000;

    private AdListener adListener;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // An empty unit id only fails with no fill here, while Google's InterstitialAd throws
            // IllegalStateException when none is set.
            loaded = !TextUtils.isEmpty(adUnitId);
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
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
            if (adListener != null) {
                adListener.onAdOpened();
            }
        });
        // Closes by itself here, while the real ad stays until the user closes it.
        handler.postDelayed(() -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }, ON_SCREEN_MS);
    }
}
