/*
 * Abstract base for full-screen ad types, holding the ad id, listeners for several ad kinds, and
 * load state that subclasses update. It offers a reload timer that, after a delay, posts a
 * caller-chosen message code to mReloadHandler. It also offers a helper that packs tag, source and
 * log text into a map for the analytics listener. Subclasses provide preload, show, destroy and
 * request interruption.
 */
package com.common.android.ads.platform;

import android.content.Context;
import android.os.Handler;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseInterstitial {
    public abstract void interruptRequests();
    public abstract void recoveryRequests();
    public abstract boolean isAutoShow();
    public abstract void setAutoShow(boolean autoShow);
    public static final String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";
    public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";
    public static final String PHONE_HOUSE_FULL_SCREEN_KEY = "Phone House Interstitial";
    public static final String TABLET_HOUSE_FULL_SCREEN_KEY = "Pad House Interstitial";

    public static final String REWARD_PHONE = "Phone Rewarded";
    public static final String REWARD_TABLET = "Pad Rewarded";
    public static final String REWARD_APP_ID = "Rewarded AppID";
    public static final String REWARD_SIGNATURE = "Rewarded Signature";
    public static final String APP_ID_KEY = "Crosspromotion AppID";
    public static final String APP_SIGNATURE = "Crosspromotion Signature";

    public static final String REWARD_ZONEID_PHONE="Phone_Rewarded_Zoneid";
    public static final String REWARD_ZONEID_TABLET="Tablet_Rewarded_Zoneid";


    protected Context context;
    protected String adId;
    protected AdsListener adsListener;
    protected InterstitialAdsListener interstitialAdsListener;
    protected RewardedAdsListener rewardedAdsListener;
    protected NativeAdsListener nativeAdsListener;
    protected CrosspromoAdsListener crosspromoAdsListener;

    protected boolean isAutoShow;
    protected boolean isLoaded;
    protected boolean isDebug;
    protected boolean bLoading = false;
    protected boolean bWaittingLoaded = false;
    /**
     * Static, so one value is shared by every instance of every subclass. This class never sets
     * it.
     */
    protected static boolean isAdsShowing = false;

    protected AdsAnalyticsListener adsAnalyticsListener;

    protected Handler mReloadHandler = null;
    protected int mRefreshInterval = 60000;
    /**
     * Defaults to 10000, twice the banner's 5000. This class never reads it, leaving the choice of
     * delay to callers of resetReloadTimer.
     */
    protected int mReloadInterval = 10000;
    protected Timer mTimer = null;
    protected int mLoadingCount = 0;

    @Deprecated
    protected BaseInterstitial(Context context) {
        this.context = context.getApplicationContext();
        isAutoShow = false;
        isLoaded = false;
        isDebug = false;
    }

    protected BaseInterstitial() {
        isAutoShow = false;
        isLoaded = false;
        isDebug = false;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * isLoad and setLoad both map to isLoaded, which the constructors set to false.
     */
    public boolean isLoad() {
        return isLoaded;
    }

    public void setLoad(boolean isLoad) {
        this.isLoaded = isLoad;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public abstract boolean isPreloaded();

    public abstract boolean show();

    public abstract void onDestroy();

    public abstract void initInterstitial();

    public abstract void preload();

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public InterstitialAdsListener getInterstitialAdsListener() {
        return interstitialAdsListener;
    }

    public void setInterstitialAdsListener(InterstitialAdsListener interstitialAdsListener) {
        this.interstitialAdsListener = interstitialAdsListener;
    }

    public CrosspromoAdsListener getCrosspromoAdsListener() {
        return crosspromoAdsListener;
    }

    public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
        this.crosspromoAdsListener = crosspromoAdsListener;
    }

    public RewardedAdsListener getRewardedAdsListener() {
        return rewardedAdsListener;
    }

    public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
        this.rewardedAdsListener = rewardedAdsListener;
    }

    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * Sends nothing when no analytics listener is set. The map holds three fixed keys: with
     * AdsMsg.AD_LOG_TAG_INTERSTITIAL and AdsMsg.AD_LOG_FROM_INIT as arguments, it holds
     * Category=InterstitialLog, Action=initiate, and Label=the log text.
     */
    protected void adsActionAnalystics(String adTag, String adFrom, String log) {
        if (adsAnalyticsListener != null) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("Category", adTag);
            data.put("Action", adFrom);
            data.put("Label", log);
            adsAnalyticsListener.onAdsAnalytics(data);
        }
    }

    /**
     * Does nothing when there is no timer. Cancelling stops the pending reload, and clearing the
     * field lets the next resetReloadTimer build a new Timer, which is required because a
     * cancelled Timer rejects new tasks.
     */
    public void cancelReloadTimer(){
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any pending reload with one that fires once after delay milliseconds and posts
     * requstType as the message what to mReloadHandler from the Timer's thread. For example,
     * resetReloadTimer(mReloadInterval, 1) posts what=1 after 10000 ms unless it is cancelled
     * first. A null handler at fire time drops the request.
     */
    protected synchronized void resetReloadTimer(int delay, final int requstType){
        cancelReloadTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(requstType);
                }
            }
        }, delay);
    }
}
