/*
 * Holds one ad unit ID together with its event listener, the loaded NativeCustomTemplateAd and an
 * optional local path to a cached video. DfpVideoNativeBridge finds beans by getUnitID, so the
 * unit ID should be set before the bean is added there. Each field is a plain get/set with no
 * checks, and the unit ID and path stay null until set.
 */
package com.common.android.ads.platform.multiple.videonative;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * 原生自定义视频广告封装类
 *
 */
public class DfpVideoNativeBean {

    private String unitID = null;
    private DfpVideoNativeAdsListener mListener;
    private NativeCustomTemplateAd nativeCustomTemplateAd;
    private String cachedVideoPath = null;//缓存路径

    public DfpVideoNativeBean() {
        super();
    }

    public DfpVideoNativeBean(String unitID, DfpVideoNativeAdsListener mListener, NativeCustomTemplateAd nativeCustomTemplateAd) {
        this.unitID = unitID;
        this.mListener = mListener;
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public DfpVideoNativeAdsListener getListener() {
        return mListener;
    }

    public void setListener(DfpVideoNativeAdsListener listener) {
        this.mListener = listener;
    }

    public NativeCustomTemplateAd getNativeCustomTemplateAd() {
        return nativeCustomTemplateAd;
    }

    public void setNativeCustomTemplateAd(NativeCustomTemplateAd nativeCustomTemplateAd) {
        this.nativeCustomTemplateAd = nativeCustomTemplateAd;
    }

    public String getCachedVideoPath() {
        return cachedVideoPath;
    }

    public void setCachedVideoPath(String cachedVideoPath) {
        this.cachedVideoPath = cachedVideoPath;
    }
}
