package com.common.android.ads.platform.multiple.videonative;

/**
 * 自定义视频广告事件监听器
 *
 */
public interface DfpVideoNativeAdsListener {

    /**
     * 广告条被点击
     */
    void onVideoNativeAdsClick(String unitID);

    /**
     * 广告展示
     */
    void onVideoNativeAdsImpression(String unitID);

    /**
     * 广告关闭
     */
    void onVideoNatvieAdsClose(String unitID);

}
