/*
 * Holds one banner ad for one vendor and ad unit and moves it through request, load, display and
 * expiry. preload first asks newRequestWillCanceled. It then dispatches on the UI thread, by
 * vendor code, to a vendor method that builds the view once, raises mLoadingCount and asks for an
 * ad. Every vendor listener ends in dealWithAdLoaded, dealWithAdFailed or dealWithAdClicked, which
 * update bLoaded, mLoadingCount and mShowedTime and report to the AdsListener, the manager and the
 * inner listener. showAtTop and removeFromParent move the vendor view inside the shared
 * AdViewParent, and destory destroys every vendor view and drops all references.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.unity.UnityAdapterBannerDelegate;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.unity3d.services.banners.UnityBanners;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner slot for a single vendor and ad unit, shown by MkMultipleBanners in the shared
 * AdViewParent. All vendor callbacks funnel into the dealWithAd* methods, like SingleInterstitial.
 * An ad that has been on top for the reload interval is expired, so the next turn shows another
 * banner and reloads this one.
 */
public class SingleBanner implements UnityAdapterBannerDelegate {
    private String TAG = "BannerLog";

    /**
     * Application context taken in the constructor. After destory sets it to null, preload no
     * longer dispatches any request.
     */
    private Context mContext;
    private MkMultipleBanners mManager;
    private MkInnerBannerListener mkInnerBannerListener;
    private AdsListener mAdsListener;
    private int mAdVendor = -1;
    private String mAdID = null;
    /**
     * Zero-based priority. The logs print it plus one, so index 0 appears as Ad_1.
     */
    private int index = -1;
    /**
     * Only its size is read here, as the first argument to AdsManager.cacheToQueue after a failed
     * load. The empty default gives 0 until setContainer is called.
     */
    private List<SingleBanner> mBannerContainer = new ArrayList<>();
    /**
     * Container that every banner's view is added into. showAtTop does nothing while this is null.
     */
    private AdViewParent mAdViewParent;

    /**
     * Milliseconds an ad may stay on top before it counts as expired.
     */
    private int mReloadInterval = 15 * 1000;

    /**
     * One field per vendor. preload only creates the one that matches the current vendor code, and
     * that view is reused for every later load.
     */
    private AdView admobAdView = null;
    private PublisherAdView dfpAdView = null;
    private com.facebook.ads.AdView fanAdView = null;
    private MoPubView moPubView = null;
    /**
     * Unlike the other views, this one is not built here. onUnityBannerLoaded hands it over.
     */
    private View unityBannerView = null;
    /**
     * Built once by getGoogleAdsListener and shared by the AdMob and DFP views.
     */
    private AdListener googleAdsListener = null;

    /**
     * Set by a load callback and cleared by a failure, resetLoadedStatus or a Unity unload. While
     * it is true, newRequestWillCanceled refuses new requests.
     */
    private boolean bLoaded = false;
    /**
     * Cleared by pause(). Set again by resume().
     */
    private boolean bActive = true;
    /**
     * Requests in flight. While above zero, newRequestWillCanceled drops new requests.
     */
    private int mLoadingCount = 0;
    /**
     * When the ad was put on top (ms), or -1 while it has not been shown since it loaded.
     */
    private long mShowedTime = -1;
    /**
     * Label of the last accepted request. The load and failure logs print it, so each result can
     * be matched to what asked for it.
     */
    private String mRequestCase = "";

    /**
     * Only the application context is kept, so the banner holds no reference to an activity passed
     * in.
     */
    public SingleBanner(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setManager(MkMultipleBanners manager) {
        mManager = manager;
    }

    public void setMkInnerBannerListener(MkInnerBannerListener listener) {
        mkInnerBannerListener = listener;
    }

    public void setAdsListener(AdsListener adsListener) {
        mAdsListener = adsListener;
    }

    public void setAdVendor(int adVendor) {
        mAdVendor = adVendor;
    }

    public int getVendor() {
        return mAdVendor;
    }

    public void setAdUnitId(String adUnitId) {
        mAdID = adUnitId;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    @Override
    public String getPlacementId() {
        return getAdUnitId();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(List<SingleBanner> container) {
        mBannerContainer = container;
    }

    public void setAdViewParent(AdViewParent adViewParent) {
        mAdViewParent = adViewParent;
    }

    public void setReloadInterval(int reloadInterval) {
        mReloadInterval = reloadInterval;
    }

    public boolean isLoad() {
        return bLoaded;
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Needs both a loaded ad and a recorded show time. With the default 15000 ms, an ad put on top
     * at t=100000 counts as expired from t=115000 on. An ad never shown (mShowedTime -1) never
     * expires.
     */
    public boolean isAdExpired() {
        return bLoaded && mShowedTime > 0 && (System.currentTimeMillis() - mShowedTime) >= mReloadInterval;
    }

    /**
     * The ad no longer counts as loaded, so the next preload requests a new one.
     */
    public void resetLoadedStatus() {
        bLoaded = false;
        // Clearing the show time lets the next showAtTop stamp a fresh time and send another
        // ads_showed event.
        mShowedTime = -1;
    }

    /**
     * Only the Google views get pause and resume calls. The Facebook, MoPub and Unity views keep
     * running, but the cleared flag still blocks new requests for them.
     */
    public void pause() {
        bActive = false;
        if (admobAdView != null) {
            admobAdView.pause();
        }
        if (dfpAdView != null) {
            dfpAdView.pause();
        }
    }

    public synchronized void resume() {
        // activate has to run first, because preload refuses every request while bActive is false.
        activate();
        preload("resume");
    }

    private void activate() {
        bActive = true;
        if (admobAdView != null) {
            admobAdView.resume();
        }
        if (dfpAdView != null) {
            dfpAdView.resume();
        }
    }

    /**
     * Stops the banner like a pause until recoveryRequests.
     */
    public void interruptRequests() {
        pause();
    }

    public synchronized void recoveryRequests() {
        activate();
        // An ad that expired during the interruption is reset first, or the request is refused.
        if (isAdExpired()) {
            resetLoadedStatus();
        }
        preload("recovery");
    }

    /**
     * The index only labels the request case in the logs.
     */
    public synchronized boolean pickFromQueue(int index) {
        return preload("queue_" + index);
    }

    /**
     * Returns false when the request is dropped (paused, loaded, loading or interrupted).
     */
    public synchronized boolean preload(final String requestCase) {
        if (mContext != null) {
            if (newRequestWillCanceled()) {
                return false;
            }
            // The case is stored before the asynchronous dispatch, so the vendor callbacks can log
            // it.
            mRequestCase = requestCase;
            TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". " +
                    "==> Case: [request from " + requestCase + "]."
                    + " Ad Unit id =" + getAdUnitId());
            // Vendor views are created and loaded inside a runnable posted to the UI thread. A
            // vendor code other than 1, 2, 5, 6 or 8 requests nothing, though true is still
            // returned.
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (getVendor()) {
                        case 1: // DFP
                            dfpBannerPreload();
                            break;
                        case 2: // Facebook
                            fanBannerPreload();
                            break;
                        case 5: // Admob
                            admobBannerPreload();
                            break;
                        case 6: // MoPub
                            mopubBannerPreload();
                            break;
                        case 8: // Unity
                            unityBannerPreload();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Checks run in order and only the first match is logged: paused, then loaded, then loading,
     * then the global interruption flag read from AdsManager.
     */
    private boolean newRequestWillCanceled() {
        String reason = null;
        if (!isActive()) {
            reason = "is paused";
        } else if (isLoad()) {
            reason = "is loaded";
        } else if (mLoadingCount > 0) {
            reason = "is loading/re-loading";
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            reason = "is interrupted";
        }
        if (reason != null) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [" + reason + "]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }
        return false;
    }

    /**
     * The vendor's view, null until a load was asked for (Unity: until it loaded).
     */
    private View getAdView() {
        // Chooses by the current vendor code, not by which field happens to be set.
        switch (getVendor()) {
            case 1:
                return dfpAdView;
            case 2:
                return fanAdView;
            case 5:
                return admobAdView;
            case 6:
                return moPubView;
            case 8:
                return unityBannerView;
        }
        return null;
    }

    /**
     * Puts this banner's view on top of the others in the shared AdViewParent.
     */
    public void showAtTop() {
        View adView = getAdView();
        if (adView == null || mAdViewParent == null) {
            return;
        }
        // A view with no parent, or with some other parent, is detached and then added to the
        // shared parent, filling it and centered. Adding a view that still has a parent would
        // throw.
        if (adView.getParent() != mAdViewParent) {
            removeFromParent();
            mAdViewParent.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        } else {
            // The view is already inside, so bringToFront raises it above the sibling banners
            // without re-adding it.
            adView.bringToFront();
        }
        // Only the first showing after a load stamps the time and sends ads_showed. Later calls
        // keep that time, so isAdExpired counts from the first moment on top.
        if (mShowedTime < 0) {
            mShowedTime = System.currentTimeMillis();
            AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
        }
        // Tells the manager which ad unit is now on top.
        if (mManager != null) {
            mManager.setAdId(getAdUnitId());
        }
        TLog.d(TAG, "Ad_" + (getIndex() + 1) + " is on top, Ad Unit id = " + getAdUnitId());
    }

    public void removeFromParent() {
        View adView = getAdView();
        // Detaches the view from whatever holds it, not only from the shared parent. Does nothing
        // when the view is not attached.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public void destory() {
        // The view is detached before it is destroyed. Every field, including the context, is then
        // nulled, so later preload calls request nothing.
        removeFromParent();
        if (admobAdView != null) {
            admobAdView.destroy();
            admobAdView = null;
        }
        if (dfpAdView != null) {
            dfpAdView.destroy();
            dfpAdView = null;
        }
        if (fanAdView != null) {
            fanAdView.destroy();
            fanAdView = null;
        }
        if (moPubView != null) {
            moPubView.destroy();
            moPubView = null;
        }
        if (unityBannerView != null) {
            // The Unity banner is destroyed through a static call that takes no placement
            // argument.
            UnityBanners.destroy();
            unityBannerView = null;
        }
        mManager = null;
        mkInnerBannerListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;
    }

    private AdSize getGoogleAdSize() {
        // Tablets whose first value from AdsTools.getAdjustBannerSize4Tablet is 728 get the 728x90
        // leaderboard. Phones and all other tablets get the 320x50 banner. fanBannerPreload reuses
        // this result to choose its height.
        return AdsTools.isTablet(mContext) && AdsTools.getAdjustBannerSize4Tablet(mContext)[0] == 728 ? AdSize.LEADERBOARD : AdSize.BANNER;
    }

    //-----------------------------------------------
    //Admob
    private void admobBannerPreload() {
        // The view and its listener are built only on the first request. Repeat requests call
        // loadAd again on the same view.
        if (admobAdView == null) {
            admobAdView = new AdView(mContext);
            admobAdView.setAdSize(getGoogleAdSize());
            admobAdView.setAdUnitId(getAdUnitId());
            admobAdView.setAdListener(getGoogleAdsListener());
        }
        // Raised before loadAd, so the loaded or failed callback that lowers it always finds it
        // raised. While it is above zero, newRequestWillCanceled refuses further requests.
        mLoadingCount++;
        admobAdView.loadAd(new AdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    //DFP(Google Ad Manager)
    private void dfpBannerPreload() {
        if (dfpAdView == null) {
            dfpAdView = new PublisherAdView(mContext);
            dfpAdView.setAdSizes(getGoogleAdSize());
            dfpAdView.setAdUnitId(getAdUnitId());
            dfpAdView.setAdListener(getGoogleAdsListener());
        }
        mLoadingCount++;
        dfpAdView.loadAd(new PublisherAdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    /**
     * Opened, closed and left-application events go only to the inner listener. They never reach
     * the AdsListener or the event log.
     */
    private AdListener getGoogleAdsListener() {
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // The numeric Google error code becomes a string, so all vendors share the
                    // same failure path.
                    dealWithAdFailed(i + "");
                }

                @Override
                public void onAdClicked() {
                    dealWithAdClicked();
                }

                @Override
                public void onAdOpened() {
                    if (mkInnerBannerListener != null) {
                        mkInnerBannerListener.onBannerAdOpened(SingleBanner.this);
                    }
                }

                @Override
                public void onAdClosed() {
                    if (mkInnerBannerListener != null) {
                        mkInnerBannerListener.onBannerAdClosed(SingleBanner.this);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    if (mkInnerBannerListener != null) {
                        mkInnerBannerListener.onBannerAdLeftApplication(SingleBanner.this);
                    }
                }
            };
        }
        return googleAdsListener;
    }

    //-----------------------------------------------
    //FAN(Facebook Audience Network)
    private void fanBannerPreload() {
        if (fanAdView == null) {
            // FAN's size follows the Google choice: height 90 when the leaderboard would be used,
            // otherwise height 50.
            fanAdView = new com.facebook.ads.AdView(mContext, getAdUnitId(),
                    getGoogleAdSize() == AdSize.LEADERBOARD ? com.facebook.ads.AdSize.BANNER_HEIGHT_90 : com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            fanAdView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    dealWithAdFailed(adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    dealWithAdClicked();
                }

                // Impressions are not reported from here, because showAtTop sends ads_showed
                // instead.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        }
        mLoadingCount++;
        fanAdView.loadAd();
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    //MoPub
    private void mopubBannerPreload() {
        if (moPubView == null) {
            moPubView = new MoPubView(mContext);
            moPubView.setAdUnitId(getAdUnitId());
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    dealWithAdLoaded();
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    dealWithAdFailed(errorCode.toString());
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    dealWithAdClicked();
                }

                // Expanded and collapsed map to the inner opened and closed events, matching the
                // Google listener.
                @Override
                public void onBannerExpanded(MoPubView banner) {
                    if (mkInnerBannerListener != null) {
                        mkInnerBannerListener.onBannerAdOpened(SingleBanner.this);
                    }
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    if (mkInnerBannerListener != null) {
                        mkInnerBannerListener.onBannerAdClosed(SingleBanner.this);
                    }
                }
            });
        }
        mLoadingCount++;
        moPubView.loadAd();
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    //Unity: the banner comes through UnityDelegateUtil to this delegate
    private void unityBannerPreload() {
        // Without a main activity nothing is requested and mLoadingCount stays unchanged, so later
        // preloads are not blocked by it.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            UnityDelegateUtil.initializeUnityAds(this, activity, UnityDelegateUtil.getGameId());
            mLoadingCount++;
            UnityBanners.loadBanner(activity, getAdUnitId());
            AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
        }
    }

    @Override
    public void onUnityBannerLoaded(String placementId, View view) {
        // The old Unity view is detached before the field points at the new one, so the old view
        // does not stay in the shared parent.
        removeFromParent();
        unityBannerView = view;
        dealWithAdLoaded();
    }

    @Override
    public void onUnityBannerUnloaded(String placementId) {
        // After an unload the banner no longer counts as loaded, so the next preload may request
        // again. mLoadingCount is not touched.
        resetLoadedStatus();
    }

    @Override
    public void onUnityBannerShow(String placementId) {
    }

    @Override
    public void onUnityBannerClick(String placementId) {
        dealWithAdClicked();
    }

    @Override
    public void onUnityBannerHide(String placementId) {
    }

    @Override
    public void onUnityBannerError(String message) {
        dealWithAdFailed(message);
    }

    //-----------------------------------------------
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded."
                + " ==> Case: [loaded from " + mRequestCase + "],"
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId());
        // The show time is reset, so a fresh ad starts its expiry only when it is first put on
        // top.
        bLoaded = true;
        mShowedTime = -1;
        mLoadingCount--;

        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());

        // handleAutoShow runs after the loaded state is set, so the manager already sees this
        // banner as loaded.
        if (mManager != null) {
            mManager.handleAutoShow();
        }
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdLoaded(this);
        }
    }

    private void dealWithAdFailed(String error) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed,"
                + " ==> Case: [failed from " + mRequestCase + "],"
                + " Ad Unit id = " + getAdUnitId() + "\n"
                + "error = " + error
                + ", priority = " + (getIndex() + 1));
        // Every failure is reported to the AdsListener as NETWORK_NO_FILL, whatever the vendor
        // said. The error text reaches only the log and the inner listener.
        bLoaded = false;
        mLoadingCount--;

        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdFailedToLoad(this, error);
        }

        AdsManager.getInstance().cacheToQueue(mBannerContainer.size(), this);
    }

    private void dealWithAdClicked() {
        // A click goes to the AdsListener, then the event log, then the inner listener.
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked."
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId());
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeBannerAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
        if (mkInnerBannerListener != null) {
            mkInnerBannerListener.onBannerAdClicked(this);
        }
    }

    //-----------------------------------------------
    public static class Builder {
        /**
         * The instance under construction; build() returns it.
         */
        private SingleBanner P;

        /**
         * The banner is created at once and every setter writes straight through to it. build
         * returns that same object, so calling build twice yields one banner.
         */
        public Builder(Context context) {
            P = new SingleBanner(context);
        }

        public Builder setManager(MkMultipleBanners manager) {
            P.setManager(manager);
            return this;
        }

        public Builder setMkInnerBannerListener(MkInnerBannerListener listener) {
            P.setMkInnerBannerListener(listener);
            return this;
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            P.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            P.setAdUnitId(adUnitId);
            return this;
        }

        public Builder setContainer(List<SingleBanner> container) {
            P.setContainer(container);
            return this;
        }

        public Builder setAdViewParent(AdViewParent adViewParent) {
            P.setAdViewParent(adViewParent);
            return this;
        }

        public Builder setReloadInterval(int reloadInterval) {
            P.setReloadInterval(reloadInterval);
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public SingleBanner build() {
            return P;
        }
    }
}
