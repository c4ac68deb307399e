// Stand-in for Google Ad Manager (not served here): an interstitial that loads like the AdMob one; its creative sends no app events.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void setAppEventListener(AppEventListener listener) {
    }
}
