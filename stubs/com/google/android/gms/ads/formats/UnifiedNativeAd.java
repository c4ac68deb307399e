// Stand-in for Google Mobile Ads (not served here): a loaded native ad.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {
    /** The stand-in's ad holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
