// Stand-in for Google Mobile Ads (not served here): a loaded native ad; its texts come from system properties "ads.native.<asset name>" (empty when unset).
package com.google.android.gms.ads.formats;

/**
 * No icon, image, price or rating getters here, unlike the real UnifiedNativeAd.
 */
public class UnifiedNativeAd {
    public String getHeadline() {
        return System.getProperty("ads.native.headline", "");
    }

    public String getBody() {
        return System.getProperty("ads.native.body", "");
    }

    public String getCallToAction() {
        return System.getProperty("ads.native.call_to_action", "");
    }

    /** The stand-in's ad holds nothing to release. */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
