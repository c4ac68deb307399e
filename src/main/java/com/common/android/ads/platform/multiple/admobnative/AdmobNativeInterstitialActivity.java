/*
 * Runs a lookup, draws the ad, then reports. The screen reads its unit id extra and finishes at
 * once when no bean or native ad is found for it. Otherwise it inflates its layout and binds the
 * headline, body and call-to-action text into the native ad view. The close button finishes the
 * screen, and onDestroy reports the close.
 */
package com.common.android.ads.platform.multiple.admobnative;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.common.android.R;
import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.NativeViewHolder;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * Full-screen interstitial that shows an AdMob native ad stored in AdmobNativeBridge under the
 * unit id of its extra UNIT_ID. It reports the impression when the ad is shown and the close when
 * the screen goes.
 */
public class AdmobNativeInterstitialActivity extends AppCompatActivity {

    /**
     * Intent extra key under which the caller passes the unit id.
     */
    public static final String UNITID_KEY = "UNIT_ID";
    private String mUnitID = null;
    private AdmobNativeBean bean = null;
    /**
     * Set only after the ad is bound to its view, so an early finish never reports a close.
     */
    private boolean mAdsShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnitID = getIntent().getStringExtra(UNITID_KEY);
        if (!TextUtils.isEmpty(mUnitID)) {
            bean = AdmobNativeBridge.getInstance().getAdmobNativeBean(mUnitID);
        }
        // An empty id, an unknown id or a bean without an ad all end the screen before any layout
        // is set.
        if (bean == null || bean.getUnifiedNativeAd() == null) {
            finish();
            return;
        }
        setContentView(R.layout.layout_admob_native_interstitial);
        findViewById(R.id.admob_native_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        attachAd(bean.getUnifiedNativeAd());
    }

    private void attachAd(UnifiedNativeAd nativeAd) {
        UnifiedNativeAdView adView = (UnifiedNativeAdView) findViewById(R.id.admob_native_ad_view);

        NativeViewBinder binder = new NativeViewBinder();
        binder.titleId = R.id.admob_native_title;
        binder.textId = R.id.admob_native_text;
        binder.callToActionId = R.id.admob_native_call_to_action;
        // The binder names the three view ids in the layout, and the holder looks those views up
        // inside the ad view.
        NativeViewHolder holder = NativeViewHolder.fromViewBinder(adView, binder);

        // Each text view is filled and registered only if the layout has it. A missing view leaves
        // that asset unbound.
        if (holder.titleView != null) {
            holder.titleView.setText(nativeAd.getHeadline());
            adView.setHeadlineView(holder.titleView);
        }
        if (holder.textView != null) {
            holder.textView.setText(nativeAd.getBody());
            adView.setBodyView(holder.textView);
        }
        if (holder.callToActionView != null) {
            holder.callToActionView.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(holder.callToActionView);
        }
        // The views are registered before setNativeAd, which attaches the ad to them.
        adView.setNativeAd(nativeAd);

        // The impression is reported as soon as the ad is bound, inside onCreate.
        mAdsShowed = true;
        if (bean.getListener() != null) {
            bean.getListener().onAdmobNativeAdsImpression(mUnitID);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close is reported only for an ad that was shown.
        if (bean != null && bean.getListener() != null && mAdsShowed) {
            bean.getListener().onAdmobNatvieAdsClose(mUnitID);
        }
    }
}
