package com.common.android.ads.platform.multiple.admobnative;

/**
 * Events of an AdMob native ad shown by AdmobNativeInterstitialActivity.
 */
public interface AdmobNativeAdsListener {

    /**
     * The ad was shown.
     */
    void onAdmobNativeAdsImpression(String unitID);

    /**
     * The ad's screen closed.
     */
    void onAdmobNatvieAdsClose(String unitID);
}
