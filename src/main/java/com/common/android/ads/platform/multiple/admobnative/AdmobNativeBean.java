/*
 * Holds one loaded AdMob native ad together with its unit id and listener. All three are set only
 * in the constructor. AdmobNativeInterstitialActivity reads the bean to draw the ad and report its
 * events.
 */
package com.common.android.ads.platform.multiple.admobnative;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A loaded AdMob native ad, kept in AdmobNativeBridge under its unit id until its screen shows it.
 */
public class AdmobNativeBean {

    private String unitID = null;
    private AdmobNativeAdsListener mListener;
    private UnifiedNativeAd unifiedNativeAd;

    public AdmobNativeBean(String unitID, AdmobNativeAdsListener mListener, UnifiedNativeAd unifiedNativeAd) {
        this.unitID = unitID;
        this.mListener = mListener;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public String getUnitID() {
        return unitID;
    }

    public AdmobNativeAdsListener getListener() {
        return mListener;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }
}
