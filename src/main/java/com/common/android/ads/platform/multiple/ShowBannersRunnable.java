/*
 * Runs on the UI thread to show the shared banner parent. A detached parent is attached to the top
 * activity's content view and the turn cycle starts. An attached one is made visible again, with
 * turns restarted if none is armed. Either way inactive banners resume and the listener hears that
 * banners expanded.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.AdType;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;

class ShowBannersRunnable implements Runnable {
	private final MkMultipleBanners banners;
	ShowBannersRunnable(MkMultipleBanners banners) {
		this.banners = banners;
	}

	@Override
	public void run() {
		if (banners.isDebug) {
			TLog.i(MkMultipleBanners.TAG, "JavaLog show Banner Ads.");
		}
		if (banners.mAdviewsParent != null && banners.mAdviewsParent.getParent() == null) {
	            banners.mAdviewsParent.setLayoutParams(banners.adViewLayoutParams);
	            banners.mAdviewsParent.setVisibility(View.VISIBLE);
			banners.mAdviewsParent.setRemoved(false);

			// The content view is looked up once and kept; if no activity is on top, the parent
			// stays detached.
			if (banners.adViewContainer == null) {
				Activity topActivity = CustomActivityManager.getInstance()
						.getTopActivity();
				if (topActivity != null) {
					banners.adViewContainer = (ViewGroup) topActivity
							.findViewById(android.R.id.content);
				}
			}

			if (banners.adViewContainer != null) {
				banners.adViewContainer.addView(banners.mAdviewsParent);
				
				for (SingleBanner ads : banners.mContainer) {
					if (!ads.isActive()) {
						ads.resume();
					}
				}
				
				banners.startCheckTurns();
				if (banners.adsListener != null) {
				    banners.adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
				}
			}
		} else if (banners.mAdviewsParent != null) {
			banners.mAdviewsParent.setVisibility(View.VISIBLE);
			banners.mAdviewsParent.setRemoved(false);
			if (banners.adsListener != null) {
			    banners.adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
			}

			// Turns are restarted only when no timer is armed, so a running cycle keeps its
			// timing.
			if (banners.mCheckTurnTimer == null) {
				banners.startCheckTurns();
			}
			
			for (SingleBanner ads : banners.mContainer) {
				if (!ads.isActive()) {
					ads.resume();
				}
			}
		}
	}
}
