// Stand-in for Unity Ads banners (not served here): one banner at a time, a plain dark grey view; shown and hidden as it joins and leaves a window; a tap counts as a click.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class UnityBanners {
    private static IUnityBannerListener listener;
    private static View bannerView;
    private static String bannerPlacementId;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                if (listener != null) {
                    listener.onUnityBannerError("No fill for an empty placement id");
                }
                return;
            }
            View view = new View(activity);
            // A plain dark grey view with no ad content; the real banner shows a fetched ad.
            view.setBackgroundColor(0xFF333333);
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onUnityBannerClick(placementId);
                }
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) {
                        listener.onUnityBannerShow(placementId);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (listener != null) {
                        listener.onUnityBannerHide(placementId);
                    }
                }
            });
            bannerView = view;
            bannerPlacementId = placementId;
            if (listener != null) {
                listener.onUnityBannerLoaded(placementId, view);
            }
        });
    }

    /** Takes the banner off the screen and reports it unloaded. */
    public static void destroy() {
        if (bannerView == null) {
            return;
        }
        final String placementId = bannerPlacementId;
        if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
        bannerPlacementId = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onUnityBannerUnloaded(placementId);
            }
        });
    }
}
