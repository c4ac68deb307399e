// Stand-in for Google Ad Manager (not served here): a custom-template native ad; its texts come from system properties "ads.template.<template id>.<asset name>" (empty when unset).
package com.google.android.gms.ads.formats;

/**
 * Lacks getImage, performClick and recordImpression of the real class.
 */
public class NativeCustomTemplateAd {
    private final String templateId;

    public NativeCustomTemplateAd(String templateId) {
        this.templateId = templateId;
    }

    public CharSequence getText(String assetName) {
        return System.getProperty("ads.template." + templateId + "." + assetName, "");
    }

    public interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
