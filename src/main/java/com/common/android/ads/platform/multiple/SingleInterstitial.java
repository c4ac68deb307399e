/*
 * Wraps one interstitial ad unit from one ad network, picked by the vendor code, behind a common
 * preload, show, pause and destroy surface. preload first asks newRequestWillCanceled whether to
 * drop the request, then switches to the UI thread to build and load the vendor object. Vendor
 * callbacks feed into the dealWithAd* methods, which update the shared state bLoaded, bShowing,
 * mLoadingCount and the validity timestamp, and pass events on to AdsListener, the inner listener
 * and AdsMsg analytics. Each non-Unity show arms a 6-second timer; if no open callback cancels it
 * in time, the ad is marked unloaded and a fresh load is requested. Instances are assembled with
 * the nested Builder, whose build picks the log tag from the type.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeAdsListener;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBean;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.unity.UnityAdapterDelegate;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeAdsListener;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeBean;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeBridge;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeInterstitialActivity;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.iap_googleplay.MD5Util;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AppEventListener so DFP app events reach onAppEvent. The two native listener
 * interfaces let the native interstitial activities report impressions, clicks and closes back to
 * this instance through the bridges.
 */
public class SingleInterstitial implements
        AppEventListener,
        AdmobNativeAdsListener,
        DfpVideoNativeAdsListener {
    /**
     * Validity window in seconds, because mValidCounter and isAdVaild both work in whole seconds:
     * 30 * 60 = 1800. An ad loaded at second 1000 is still valid at 2799 (1799 < 1800) and stale
     * at 2800.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60L;
    /**
     * Only TYPE_HOUSE_ADS is tested anywhere. It switches reports to the house-ad AdType values
     * and the "HouseLog" tag. Any other value, including this default, is treated as a normal
     * interstitial.
     */
    public static final int TYPE_NORMAL = -1;
    public static final int TYPE_HOUSE_ADS = 1;
    /**
     * Replaced by Builder.build through getLogTag, so an instance made without the Builder always
     * logs under this default.
     */
    private String TAG = "InterstitialLog";

    /**
     * One field per network. Only the one that matches mAdVendor is ever created by preload; the
     * others stay null.
     */
    private PublisherInterstitialAd dfpInterstitialAd = null;
    private InterstitialAd admobInterstitialAd = null;
    private UnifiedNativeAd admobNativeAd = null;
    private NativeCustomTemplateAd dfpNativeCustomTemplateAd = null;
    private com.facebook.ads.InterstitialAd fanInterstitialAd = null;

    private UnifiedNativeAdView admobNativeAdView = null;

    /**
     * Built lazily by getGoogleAdsListener and shared by the DFP and AdMob objects, so both
     * networks go through the same dealWithAd* handlers.
     */
    private AdListener googleAdsListener = null;
    private InterstitialAdListener fanAdListener = null;
    private AdsListener mAdsListener = null;
    private MkInnerInterstitialListener mkInnerInterstitialListener = null;
    /**
     * Holds the application context. destory sets it to null, and after that preload does nothing
     * and the DFP, AdMob, MoPub and FAN show paths return false.
     */
    private Context mContext;

    private MoPubInterstitial moPubInterstitial;

    /**
     * Set by dealWithAdLoaded and cleared on close, on show timeout and on FAN expiry. For Unity,
     * isLoaded overwrites it on every call.
     */
    private boolean bLoaded = false;

    /**
     * Runs on the main looper, so reload messages from the Timer thread are handled on the UI
     * thread. It is null after interruptRequests or destory, and the reload timer then sends
     * nothing.
     */
    protected Handler mReloadHandler = null;
    protected int mReloadInterval = 10000;
    // timer for listening reloading
    protected Timer mTimer = null;
    /**
     * Count of requests in flight. Each preload path raises it just before calling the vendor
     * load, and dealWithAdLoaded, dealWithAdFailed and the two reload messages lower it. While it
     * is above zero, newRequestWillCanceled drops new requests.
     */
    protected int mLoadingCount = 0;
    private String mAdID = null;
    private int mAdVendor = -1;
    private String extra = null;
    private boolean bShowing = false;
    /**
     * Zero-based priority. Logs print it plus one, so index 0 shows as "Ad_1".
     */
    private int index = -1;
    private int type = TYPE_NORMAL;

    /**
     * Only its size is read here, as the queue slot handed to AdsManager when a load fails.
     */
    private List<SingleInterstitial> mInterstitialContainer = new ArrayList<>();

    private MopubAdsListener mopubAdsListener = new MopubAdsListener();

    /**
     * Load time in epoch seconds, or -1 when there is no valid ad. The expiry checks use it only
     * when it is positive.
     */
    private long mValidCounter = -1;
    /**
     * In milliseconds, because Timer.schedule takes milliseconds: 6 * 1000 = 6000, which is six
     * seconds between a show call and the expected open callback.
     */
    private int mAdsShowTimeout = 6*1000;
    private Timer mShowVideoTimeoutTimer;

    /**
     * False between pause and resume. dealWithAdClosed also sets it back to true, so closing an ad
     * unpauses the instance.
     */
    private boolean bActive = true;

    /**
     * Label of the code path that started the current request. It is only printed in the loaded
     * and failed logs. A cached video resource sets it to "Cached Resource".
     */
    private String mRequestCase = "";

    /**
     * Keeps the application context instead of the given one, so no Activity is retained. The
     * reload handler is built at once, so reload timers work without a resume.
     */
    public SingleInterstitial(Context context) {
        mContext = context.getApplicationContext();
        initReloadHandler();
    }

    /**
     * Only blocks new requests through newRequestWillCanceled. A load already in flight still
     * completes and updates state.
     */
    public void pause() {
        bActive = false;
    }

    /**
     * Rebuilds the handler in case interruptRequests or destory cleared it, then tries a load. The
     * load is still dropped if the ad is loaded, loading or showing.
     */
    public synchronized void resume() {
        bActive = true;
        initReloadHandler();
        preload("resume");
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * Chooses the log tag from the type alone, so it must be called after setType. Builder.build
     * does that.
     */
    public static String getLogTag(SingleInterstitial adsIns) {
        return (adsIns.getType() == TYPE_HOUSE_ADS)?"HouseLog":"InterstitialLog";
    }

    /**
     * Counterpart of interruptRequests: restores the reload handler and asks for a load tagged
     * "recovery".
     */
    public void recoveryRequests() {
        initReloadHandler();
        preload("recovery");
    }

    /**
     * Drops the reload handler and every pending message. A reload timer that fires later finds
     * the handler null and sends nothing.
     */
    public void interruptRequests() {
        releaseHandler();
    }

    /**
     * Retries this unit from the AdsManager queue. The index only appears in the request-case
     * label, as in "queue_2".
     */
    public synchronized boolean pickFromQueue(int index) {
        return preload("queue_" + index);
    }

    public void setMkInnerInterstitialListener(MkInnerInterstitialListener mkInnerInterstitialListener) {
        this.mkInnerInterstitialListener = mkInnerInterstitialListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        mAdsListener = adsListener;
    }

    public void setAdVendor(int adVendor) {
        mAdVendor = adVendor;
    }

    public void setAdUnitID(String adUnitID) {
        mAdID = adUnitID;
    }

    public String getAdUnitId() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<SingleInterstitial> getInterstitialContainer() {
        return mInterstitialContainer;
    }

    public void setInterstitialContainer(List<SingleInterstitial> container) {
        this.mInterstitialContainer = container;
    }

    public int getVendor() {
        return mAdVendor;
    }

    public int getType(){
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    //-----------------------------------------------
    //new objects should be created on UI thread
    public synchronized boolean preload(final String requestCase) {
        // Returns false only when newRequestWillCanceled drops the request. Otherwise it returns
        // true as soon as the vendor load has been posted, before any network work has begun.
        if (mContext != null) {
            if (newRequestWillCanceled()) {
                return false;
            }

            // Recorded before the UI hop, so the loaded or failed log of this request prints the
            // case that started it.
            mRequestCase = requestCase;
            TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". " +
                    "==> Case: [request from " + requestCase + "]."
                    + " Ad Unit id =" + getAdUnitId());
            // The vendor SDK objects are created and loaded on the UI thread, while this
            // synchronized method may be called from a Timer thread.
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A vendor code that matches no case posts a runnable that does nothing, yet
                    // preload still returns true.
                    switch (getVendor()) {
                        case AdVendor.AD_VENDOR_DFP:
                            dfpInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_MOPUB:
                            mopubInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_ADMOB:
                            admobInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_FAN:
                            fanInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_UNITY:
                            initUnityAds();
                            break;
                        case AdVendor.AD_VENDOR_APPLOVIN:
                            appLovinInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                            admobNativeInterstitialPreload();
                            break;
                        case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                            dfpVideoNativeInterstitialPreload();
                            break;
                    }
                }
            });

        }

        return true;
    }

    /**
     * True means the show was scheduled on the UI thread or an activity launch was posted, not
     * that the ad appeared. Vendors with no case return false.
     */
    public synchronized boolean show() {
        boolean bRet = false;
        switch (getVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                bRet = dfpInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                bRet = mopubInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_ADMOB:
                bRet = admobInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_FAN:
                bRet = fanInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_UNITY:
                bRet = unityInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                bRet = applovinInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                bRet = admobNativeInterstitialShow();
                break;
            case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                bRet = dfpVideoNativeInterstitialShow();
                break;
        }

        return bRet;
    }

    public synchronized boolean isShowing() {
        return bShowing;
    }

    /**
     * Timers are stopped and handler messages cleared before the listeners and context are set to
     * null, so no pending task can reach the released state. Only the DFP, AdMob and FAN objects
     * are released here.
     */
    public void destory() {
        cancelReloadTimer();
        cancelShowVideoTimeoutTimer();

        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }

        switch (getVendor()) {
            case AdVendor.AD_VENDOR_DFP:
                dfpInterstitialAd = null;
                break;
            case AdVendor.AD_VENDOR_ADMOB:
                admobInterstitialAd = null;
                break;
            case AdVendor.AD_VENDOR_FAN:
                // The FAN listener is detached before destroy, so the SDK cannot call back into
                // this instance after it is torn down.
                if (fanInterstitialAd != null) {
                    fanInterstitialAd.setAdListener(null);
                    fanInterstitialAd.destroy();
                    fanInterstitialAd = null;
                }
                break;
        }

        mkInnerInterstitialListener = null;
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;
    }

    /**
     * For Unity, readiness is polled from the SDK on every call and cached in bLoaded. For the
     * other vendors, the flag set by the callbacks is returned as it is.
     */
    public synchronized boolean isLoaded() {
        if (getVendor() == AdVendor.AD_VENDOR_UNITY) {
            bLoaded = UnityAds.isReady(getAdUnitId());
        }

        return bLoaded;
    }

    /**
     * Besides stopping the timeout, this removes the lock mask that createShowVideoTimeoutTimer
     * put up. It is called on open, close, timeout and destory.
     */
    private void cancelShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer != null) {
            mShowVideoTimeoutTimer.purge();
            mShowVideoTimeoutTimer.cancel();
            mShowVideoTimeoutTimer = null;
        }

        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LockMask.getInstance().closeMask();
                }
            });
        }
    }

    /**
     * Arms a single six-second timer; a second call while one is pending adds no new timer. For
     * example, show at t=0 with no open callback by t=6000 ms fires the timeout. If
     * dealWithAdOpened runs first, the timer is cancelled and the failure is never reported.
     */
    private void createShowVideoTimeoutTimer() {
        if (mShowVideoTimeoutTimer == null) {
            mShowVideoTimeoutTimer = new Timer();
            mShowVideoTimeoutTimer.schedule(new TimerTask() {
                // Runs on the Timer's own thread. It clears bLoaded before preload, so the "is
                // loaded" check no longer drops the new request, and then reports ads_show_failed
                // and the open failure.
                @Override
                public void run() {
                    cancelShowVideoTimeoutTimer();
                    bLoaded = false;
                    preload("show time out");
                    TLog.d(TAG, AdUnitEntry.getVendorKey(getVendor()) + " Ad_" + (getIndex() + 1)
                            + " showing-time-out error occured," +
                            "ad unit id = " + getAdUnitId());
                    AdsMsg.sendAdsEvent("ads_show_failed", getAdUnitId());
                    if (mkInnerInterstitialListener != null) {
                        mkInnerInterstitialListener.onInterstitialAdOpenedFailed(SingleInterstitial.this);
                    }
                }
            }, mAdsShowTimeout);
        }

        // The mask is put over the top activity on the UI thread and is removed again by
        // cancelShowVideoTimeoutTimer.
        if (mContext != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = CustomActivityManager.getInstance().getTopActivity();
                    if (activity != null) {
                        LockMask.getInstance().showMask(activity,-1000,0x99);
                    }
                }
            });
        }
    }

    /**
     * purge then cancel drops any scheduled reload task. The field is set to null so the next
     * resetReloadTimer builds a new Timer.
     */
    public void cancelReloadTimer() {
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Replaces any pending reload timer with a one-shot timer that, after interval ms, posts msg
     * to the main-thread handler. While ads are interrupted globally, it cancels and schedules
     * nothing.
     */
    @Deprecated
    protected synchronized void resetReloadTimer(int interval, final int msg) {
        cancelReloadTimer();

        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + " timer was interrupted,"
                    + "(id = " + getAdUnitId() + ")");
            return;
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //trigger reload action
                if (mReloadHandler != null) {
                    mReloadHandler.sendEmptyMessage(msg);
                }
            }
        }, interval);
    }

    private void releaseHandler() {
        if (mReloadHandler != null) {
            mReloadHandler.removeCallbacksAndMessages(null);
            mReloadHandler = null;
        }
    }

    /**
     * Builds the handler only when none exists, so repeated resume or recovery calls keep one
     * handler.
     */
    private void initReloadHandler() {
        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Lowers the loading count before reloading. Otherwise the count raised by the
                    // previous request would still be positive and the reload would be dropped as
                    // "is loading".
                    if (msg.what == 60100) {
                        mLoadingCount--;
                        //re-load interstitial
                        preload("MSG_RELOAD_INTERSTITIAL");
                    } else if (msg.what == 70001) {
                        // While paused, the check is re-armed with mReloadInterval (10000 ms). It
                        // therefore polls every ten seconds until resume, then lowers the count
                        // and loads.
                        if (isActive()) {
                            mLoadingCount--;
                            preload("MSG_CHECK_TO_RESUME");
                        } else {
                            resetReloadTimer(mReloadInterval, 70001);
                        }
                    }
                }
            };
        }
    }

    /**
     * Returns true to drop a request. A request is dropped when the instance is paused, the ad is
     * loaded and unexpired, a request is in flight, the ad is showing, or ads are interrupted
     * globally, checked in that order.
     */
    private boolean newRequestWillCanceled() {
        if (!isActive()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [is paused]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }

        // For Unity, isLoaded refreshes bLoaded as a side effect. A FAN ad loaded more than 1800 s
        // ago passes this check, so it can be reloaded.
        if (isLoaded() && !isAdExpired()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [is loaded]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }

        if (mLoadingCount > 0) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [is loading/re-loading]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }

        if (isShowing()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [is showing]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }

        //interrupted
        if (AdsManager.getInstance().isAdsInterrupted()) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [is interrupted]."
                    + " Ad id = " + getAdUnitId());
            return true;
        }
        return false;
    }

    /**
     * Stores the load time in whole seconds to match AD_VALID_INTERVAL.
     */
    private void updateAdValidCounter() {
        mValidCounter = System.currentTimeMillis() / 1000L;
    }

    /**
     * -1 turns off both the validity and the expiry checks until the next load.
     */
    private void resetAdVaildCounter() {
        mValidCounter = -1L;
    }

    /**
     * For example, mValidCounter 1000 and cur 2500 give 1500 < 1800, so the ad is valid. A counter
     * of -1 always yields false.
     */
    private boolean isAdVaild() {
        long cur = System.currentTimeMillis()/1000L;
        return (mValidCounter > 0) && (cur - mValidCounter) < AD_VALID_INTERVAL;
    }

    /**
     * Read by newRequestWillCanceled to allow a reload and by fanInterstitialShow to refuse a
     * stale show.
     */
    public boolean isAdExpired() {
        // Only Facebook ads expire here, and only after they have loaded. An instance
        // that never loaded is not reported as expired.
        return (getVendor() == AdVendor.AD_VENDOR_FAN) && (mValidCounter > 0) && !isAdVaild();
    }

    //-----------------------------------------------
    //DFP(Google Ad Manager)
    private void initDfpInterstitial() {
        // A new DFP object is made on every preload. Without a main activity it is not created,
        // and dfpInterstitialPreload then makes no request.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            dfpInterstitialAd = new PublisherInterstitialAd(activity);
            dfpInterstitialAd.setAdListener(getGoogleAdsListener());
            dfpInterstitialAd.setAdUnitId(getAdUnitId());
        }
    }

    //-----------------------------------------------
    //Admob
    private void initAdmobInterstitial() {
        // The AdMob object is created once and reused by later preloads. Without a main activity
        // it stays null and no request is made.
        if (admobInterstitialAd == null) {
            Activity activity = CustomActivityManager.getInstance().getMainActivity();
            if (activity != null) {
                admobInterstitialAd = new InterstitialAd(activity);
                admobInterstitialAd.setAdListener(getGoogleAdsListener());
                admobInterstitialAd.setAdUnitId(getAdUnitId());
            } else {
                TLog.e(TAG, "Admob Interstitial initiation needs an activity passed in!!!");
            }
        }
    }

    //-----------------------------------------------
    //MoPub
    private void initMopubInterstitial() {
        // The old MoPub object is detached and destroyed before a new one is made, so its
        // callbacks cannot land on this instance's state.
        if (moPubInterstitial != null) {
            moPubInterstitial.setInterstitialAdListener(null);
            moPubInterstitial.destroy();
            moPubInterstitial = null;
        }
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            moPubInterstitial = new MoPubInterstitial(activity,getAdUnitId());
            moPubInterstitial.setInterstitialAdListener(mopubAdsListener);
        }
    }

    /**
     * Maps MoPub callbacks one to one onto the shared dealWithAd* handlers, so MoPub follows the
     * same state rules as the other networks.
     */
    private class MopubAdsListener implements MoPubInterstitial.InterstitialAdListener {

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            dealWithAdLoaded();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            dealWithAdFailed(errorCode.toString());
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            dealWithAdOpened();
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            dealWithAdClicked();
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            dealWithAdClosed();
        }
    }

    /**
     * The count is raised only when an object exists. With no main activity, nothing is requested
     * and the count is unchanged.
     */
    private void mopubInterstitialPreload() {
        initMopubInterstitial();
        if(moPubInterstitial != null) {
            mLoadingCount++;
            moPubInterstitial.load();
            AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
        }
    }

    //-----------------------------------------------
    //Unity
    private void initUnityAds() {
        // For Unity, preload only initializes the SDK with a delegate and does not touch
        // mLoadingCount. Readiness comes back through onUnityAdsReady and is also polled by
        // isLoaded.
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            UnityDelegateUtil.initializeUnityAds(
                    new UnityInterstitialDelegate(),
                    activity,
                    UnityDelegateUtil.getGameId());
        }
    }

    /**
     * Hands the ad unit id to the Unity utility as the placement id and routes Unity callbacks
     * into the dealWithAd* handlers. Finish counts as a close whatever the finish state.
     */
    private class UnityInterstitialDelegate implements UnityAdapterDelegate {
        @Override
        public String getPlacementId() {
            return getAdUnitId();
        }

        @Override
        public void onUnityAdsClick(String s) {
            dealWithAdClicked();
        }

        @Override
        public void onUnityAdsReady(String s) {
            dealWithAdLoaded();
        }

        @Override
        public void onUnityAdsStart(String s) {
            dealWithAdOpened();
        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            dealWithAdClosed();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            dealWithAdFailed(s);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {

        }
    }


    //-----------------------------------------------
    //AppLovin
    private void initApplovinInterstitial() {

    }

    //-----------------------------------------------
    private void appLovinInterstitialPreload() {
    }

    /**
     * The AppLovin vendor has no request path here, so showing it always reports false.
     */
    private boolean applovinInterstitialShow() {
        return false;
    }

    //-----------------------------------------------
    //Google Ads
    private void admobInterstitialPreload() {
        // The count is raised before loadAd. A synchronous exception is reported straight to
        // AdsListener as NETWORK_NO_FILL, without going through dealWithAdFailed or the inner
        // listener.
        initAdmobInterstitial();
        if (admobInterstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            try {
                mLoadingCount++;

                admobInterstitialAd.loadAd(adRequest);
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                if (mAdsListener != null) {
                    AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    //-----------------------------------------------
    //DFP(Google Ad Manager)
    private void dfpInterstitialPreload() {
        initDfpInterstitial();
        if (dfpInterstitialAd != null) {
            PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
            // Adds the "openInStore" targeting key and registers this class for app events, so a
            // creative's "click" event reaches onAppEvent.
            builder.addCustomTargeting("openInStore", "_yes");
            dfpInterstitialAd.setAppEventListener(this);
            try {
                mLoadingCount++;
                dfpInterstitialAd.loadAd(builder.build());
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                if (mAdsListener != null) {
                    AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    //-----------------------------------------------
    //admob Native
    private void admobNativeInterstitialPreload() {
        // Uses the application context and needs no activity. The loaded native ad is handed over
        // to the bridge, where the native interstitial activity looks it up by ad unit id.
        AdLoader.Builder builder = new AdLoader.Builder(mContext,getAdUnitId());
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroys the previous native ad before replacing it, so only the latest one is
                // held.
                if (admobNativeAd != null) {
                    admobNativeAd.destroy();
                }
                admobNativeAd = unifiedNativeAd;
                AdmobNativeBridge.getInstance().addNativeBean(new AdmobNativeBean(getAdUnitId(),SingleInterstitial.this,admobNativeAd));
            }
        });

        //set video options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);
        // Only failure, click and loaded reach the shared handlers here. Impressions and closes
        // arrive from the native activity through onAdmobNativeAdsImpression and
        // onAdmobNatvieAdsClose.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                dealWithAdFailed(i + "");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                dealWithAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                dealWithAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }
        }).build();

        // Raised before loadAd and lowered by dealWithAdLoaded or dealWithAdFailed through the
        // listener above.
        mLoadingCount++;
        adLoader.loadAd(new AdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
    }

    //-----------------------------------------------
    //DFP Native
    private void dfpVideoNativeInterstitialPreload() {
        // extra serves as the custom template id. When it is null the method returns before
        // raising the count or sending any request event.
        AdLoader.Builder builder = new AdLoader.Builder(mContext,getAdUnitId());
        final String extra = getExtra();
        if (extra == null) {
            return;
        }
        builder.forCustomTemplateAd(extra, new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                    @Override
                    public void onCustomTemplateAdLoaded(NativeCustomTemplateAd customTemplateAd) {
                        // The template ad is registered with the bridge before the video check, so
                        // it is registered even when the load is then reported as failed.
                        dfpNativeCustomTemplateAd = customTemplateAd;
                        DfpVideoNativeBridge.getInstance().addNativeBean(new DfpVideoNativeBean(getAdUnitId(), SingleInterstitial.this, dfpNativeCustomTemplateAd));

                        // Videos are cached in the app's internal files directory, one file per
                        // URL.
                        String filePath = mContext.getFilesDir().getAbsolutePath();
                        CharSequence videoUrlText = dfpNativeCustomTemplateAd.getText("video_url");
                        String videoUrl = videoUrlText == null ? null : videoUrlText.toString();
                        // A missing or empty video_url is reported as a failed load.
                        if (!TextUtils.isEmpty(videoUrl)) {
                            // The file name is the MD5 of the URL plus ".mp4". The same URL always
                            // maps to the same file, so a later load of that creative finds the
                            // cached copy.
                            String fileName = MD5Util.encodeByMD5(videoUrl) + ".mp4";
                            String videoPath = filePath + File.separator + fileName;
                            //delete an empty file
                            File videoTmpFile = new File(videoPath);
                            // A zero-length file is deleted so the exists check below treats it as
                            // missing and downloads it again.
                            if (videoTmpFile.exists()) {
                                long size = videoTmpFile.length();
                                if (size == 0){
                                    Log.e(TAG,"Video Ads File is empty, deleted");
                                    videoTmpFile.delete();
                                }
                            }

                            // Keeps the part after the last slash, so ".../ads/clip.mp4" gives
                            // "clip.mp4". A URL with no slash gives lastIndexOf -1, plus one is 0,
                            // and the whole string is kept.
                            final String videoName = videoUrl.substring(videoUrl.lastIndexOf("/")+1);

                            // The ad counts as loaded only once the video file is on disk: after a
                            // finished download, or at once when a cached file already exists.
                            if (!(new File(videoPath)).exists()) {
                                TLog.d(TAG, "Video Ads File is downloading,url:" + videoUrl);
                                final long downloadStartTime = System.currentTimeMillis();
                                PRDownloader.download(videoUrl, filePath, fileName)
                                        .build()
                                        .start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ads_id",getAdUnitId());
                                                bundle.putString("video_name",videoName);
                                                // The seconds are truncated before subtracting. A
                                                // start at 10.9 s and an end at 12.1 s give 12 - 10
                                                // = 2.
                                                bundle.putString("download_time",((System.currentTimeMillis()/1000L) - (downloadStartTime/1000L)) +"");
                                                AdsMsg.sendAdsEventWithExtra("video_download_success",bundle);

                                                Bundle bundle1 = new Bundle();
                                                bundle1.putString("ads_id",getAdUnitId());
                                                bundle1.putString("video_name",videoName);
                                                AdsMsg.sendAdsEventWithExtra("video_loaded",bundle1);

                                                dealWithAdLoaded();
                                            }

                                            @Override
                                            public void onError(com.downloader.Error error) {
                                                // A download error is a failed load, so the count is
                                                // lowered and the unit is put in the queue like any
                                                // other failure.
                                                dealWithAdFailed(error.getServerErrorMessage());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("ads_id",getAdUnitId());
                                                bundle.putString("video_name",videoName);
                                                bundle.putString("failed_reason","download_failed");
                                                AdsMsg.sendAdsEventWithExtra("video_load_failed",bundle);
                                            }
                                        });

                                // Sent right after the asynchronous download starts, so it
                                // normally comes before the success or error event.
                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id",getAdUnitId());
                                bundle.putString("video_name",videoName);
                                AdsMsg.sendAdsEventWithExtra("video_download_start",bundle);
                            } else {
                                // The cached path loads synchronously, without waiting for any
                                // download.
                                mRequestCase = "Cached Resource";
                                dealWithAdLoaded();

                                Bundle bundle = new Bundle();
                                bundle.putString("ads_id",getAdUnitId());
                                bundle.putString("video_name",videoName);
                                AdsMsg.sendAdsEventWithExtra("video_loaded",bundle);
                            }
                        } else {
                            dealWithAdFailed("empty video_url");
                        }
                    }
                },
                new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd ad, String assetName) {
                    }
                });

        //set video options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                dealWithAdFailed(i + "");

                Bundle bundle = new Bundle();
                bundle.putString("ads_id",getAdUnitId());
                bundle.putString("video_name","");
                bundle.putString("failed_reason","request_failed");
                AdsMsg.sendAdsEventWithExtra("video_load_failed",bundle);
            }
        }).build();

        // Only the template request is counted. The video download later finishes the load through
        // dealWithAdLoaded or dealWithAdFailed.
        mLoadingCount++;
        adLoader.loadAd(new PublisherAdRequest.Builder().build());

        AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
        AdsMsg.sendAdsEvent("video_request",getAdUnitId());
    }

    //-----------------------------------------------
    //DFP(Google Ad Manager)
    private boolean dfpInterstitialShow() {
        // All three conditions are checked on the calling thread. The timeout timer is armed on
        // the UI thread just before the SDK show call.
        if (mContext != null && dfpInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    dfpInterstitialAd.show();
                }
            });

            return true;
        }

        return false;
    }

    //-----------------------------------------------
    //Admob
    private boolean admobInterstitialShow() {
        if (mContext != null && admobInterstitialAd != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createShowVideoTimeoutTimer();
                    admobInterstitialAd.show();
                }
            });

            return true;
        }

        return false;
    }

    //-----------------------------------------------
    //Mopub
    private boolean mopubInterstitialShow() {
        // Needs both this instance's loaded flag and MoPub's own isReady. If either is false,
        // nothing is shown and no timer is armed.
        if (mContext != null && moPubInterstitial != null && isLoaded()) {
            if (moPubInterstitial.isReady()) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        moPubInterstitial.show();
                    }
                });

                return true;
            }

        }

        return false;
    }

    //-----------------------------------------------
    //Unity
    private boolean unityInterstitialShow() {
        // Unity checks SDK readiness directly, needs the top activity, and does not arm the show
        // timeout or the lock mask.
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (UnityAds.isReady(getAdUnitId()) && activity != null) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityAds.show(activity, getAdUnitId());
                }
            });

            return true;
        }

        return false;
    }

    //-----------------------------------------------
    //admob Native
    private boolean admobNativeInterstitialShow() {
        // Showing means launching the native interstitial activity with the ad unit id. The
        // activity fetches the ad from the bridge, and its impression report later drives
        // dealWithAdOpened.
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, AdmobNativeInterstitialActivity.class);
                    intent.putExtra(AdmobNativeInterstitialActivity.UNITID_KEY,getAdUnitId());
                    activity.startActivity(intent);
                }
            });

            return true;
        }

        return false;
    }

    //-----------------------------------------------
    //DFP Native
    private boolean dfpVideoNativeInterstitialShow() {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        if (activity != null && isLoaded()) {
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, DfpVideoNativeInterstitialActivity.class);
                    intent.putExtra(DfpVideoNativeInterstitialActivity.UNITID_KEY,getAdUnitId());
                    activity.startActivity(intent);
                }
            });

            return true;
        }

        return false;
    }

    //-----------------------------------------------
    private AdListener getGoogleAdsListener() {
        // Created once per instance. Leaving the application counts as a click, and a failure code
        // is passed on as its decimal string.
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    dealWithAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    dealWithAdFailed(i + "");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    dealWithAdClicked();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    dealWithAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    dealWithAdLoaded();
                }
            };
        }

        return googleAdsListener;
    }

    //-----------------------------------------------
    //FAN(Facebook Audience Network) ads
    private void initFanInterstitial() {
        // A new FAN object, built with the application context, is made on every preload. The
        // previous object is not reused.
        fanInterstitialAd = new
                com.facebook.ads.InterstitialAd(mContext, getAdUnitId());
        fanInterstitialAd.setAdListener(getFanAdListener());
    }

    private void fanInterstitialPreload() {
        initFanInterstitial();
        if (fanInterstitialAd != null) {
            try {
                mLoadingCount++;
                fanInterstitialAd.loadAd();
                AdsMsg.sendAdsEvent("ads_request",getAdUnitId());
            } catch (Exception e) {
                if (mAdsListener != null) {
                    AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
                }
            }
        }
    }

    /**
     * A FAN ad older than 1800 s is not shown. bLoaded is cleared so the follow-up preload is not
     * dropped as "is loaded", and the call returns false.
     */
    private boolean fanInterstitialShow() {
        boolean shown = false;
        if (mContext != null && fanInterstitialAd != null && isLoaded()) {
            if (!isAdExpired()) {
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createShowVideoTimeoutTimer();
                        fanInterstitialAd.show();
                    }
                });
                shown = true;
            } else {
                bLoaded = false;
                preload("initiate??");
            }
        }

        return shown;
    }

    /**
     * Built once and shared by every FAN object this instance creates. Logged impressions are
     * ignored, because opening is handled by onInterstitialDisplayed.
     */
    private InterstitialAdListener getFanAdListener() {
        if (fanAdListener == null) {
            fanAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    dealWithAdOpened();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    dealWithAdClosed();
                }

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

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            };
        }

        return fanAdListener;
    }

    //-----------------------------------------------
    @Override
    public void onAppEvent(String name, String info) {
        // Only the app event named "click" is acted on. Its info string is passed to
        // AdsTools.openAppStore and a click event is sent. Other names are ignored.
        if (!TextUtils.isEmpty(name) && name.equals("click")) {
            AdsTools.openAppStore(mContext, info);
            AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
        }
    }

    /**
     * Clears validity, logs, and tells both listeners, with AdsListener always receiving
     * NETWORK_NO_FILL whatever the vendor error was. It then lowers the loading count and hands
     * this unit to the AdsManager queue.
     */
    private void dealWithAdFailed(String error) {
        resetAdVaildCounter();

        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed,"
                + " ==> Case: [failed from " + mRequestCase + "],"
                + " Ad Unit id = " + getAdUnitId() + "\n"
                + "error = " + error
                + ", priority = " + (getIndex() + 1)
        );

        if (mAdsListener != null) {
            AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
        }

        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdFailedToLoad(this,error);
        }

        // Lowered before queueing, so a retry started from the queue through pickFromQueue is not
        // dropped as "is loading".
        mLoadingCount--;

        cache2Queue();
    }

    /**
     * Passes the current container size as the queue index, so with three units in the container
     * this unit is queued at slot 3.
     */
    private void cache2Queue() {
        int queueIndex = mInterstitialContainer.size();
        AdsManager.getInstance().cacheToQueue(queueIndex, this);
    }

    /**
     * The order matters: bLoaded and the timestamp are set before AdsListener is told, so a
     * listener that calls isLoaded or show from the callback sees a ready ad.
     */
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded."
                + " ==> Case: [loaded from " + mRequestCase + "],"
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId()
        );
        bLoaded = true;

        updateAdValidCounter();

        if (mAdsListener != null) {
            AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsLoaded(adType);
        }

        AdsMsg.sendAdsEvent("ads_loaded",getAdUnitId());
        // A successful load stops any pending reload timer and ends this request in the loading
        // count.
        cancelReloadTimer();
        mLoadingCount--;
    }


    private void dealWithAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked."
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId()
        );
        if (mAdsListener != null) {
            AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
            mAdsListener.onAdsClicked(adType);
        }

        AdsMsg.sendAdsEvent("ads_clicked",getAdUnitId());
    }

    /**
     * Sets bShowing, which blocks new requests until close. It notifies both listeners, where
     * AdsListener gets info only if it is an ExtendedAdsListener, and then cancels the show
     * timeout so the timeout failure cannot fire.
     */
    private void dealWithAdOpened() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Opened."
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id= " + getAdUnitId()
        );

        bShowing = true;

        if (mkInnerInterstitialListener != null) {
            mkInnerInterstitialListener.onInterstitialAdOpened(this);
        }

        if (mAdsListener != null) {
            if (mAdsListener instanceof ExtendedAdsListener) {
                AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
                ((ExtendedAdsListener) mAdsListener).onAdsExpandedWithInfo(adType,this);
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("is_new_creative","1");
        AdsMsg.sendAdsEventWithExtra("ads_showed",getAdUnitId(),bundle);
        cancelShowVideoTimeoutTimer();
    }

    /**
     * Resets the loaded, validity and showing state at once, so a preload made right after close
     * is not dropped. It also ends any pause.
     */
    private void dealWithAdClosed() {
        if(!bActive) {
            bActive = true;
        }

        bLoaded = false;
        resetAdVaildCounter();
        bShowing = false;
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Dismissed."
                + " priority = " + (getIndex() + 1)
                + ", Ad Unit id = " + getAdUnitId()
        );

        // Listener callbacks are posted 300 ms later on the main thread, while the timer and mask
        // are cleared at once by the next step.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mkInnerInterstitialListener != null) {
                    mkInnerInterstitialListener.onInterstitialAdClosed(SingleInterstitial.this);
                }

                if (mAdsListener != null) {
                    AdType adType = (getType() == TYPE_HOUSE_ADS)?AdType.AdTypeHouseInterstitialAds:AdType.AdTypeInterstitialAds;
                    mAdsListener.onAdsCollapsed(adType);
                }
            }
        },300);

        cancelShowVideoTimeoutTimer();
    }

    /**
     * The native interstitial activity reports its impression here, which counts as the ad
     * opening.
     */
    @Override
    public void onAdmobNativeAdsImpression(String id) {
        dealWithAdOpened();
    }

    /**
     * The close also removes the native bean from the bridge, so a closed ad cannot be shown again
     * from the bridge.
     */
    @Override
    public void onAdmobNatvieAdsClose(String id) {
        dealWithAdClosed();
        AdmobNativeBridge.getInstance().removeNativeBean(id);
    }

    @Override
    public void onVideoNativeAdsImpression(String id) {
        dealWithAdOpened();
    }

    @Override
    public void onVideoNativeAdsClick(String id) {
        dealWithAdClicked();
    }

    @Override
    public void onVideoNatvieAdsClose(String id) {
        // Same close handling as the AdMob native path, but removes the bean from the DFP video
        // bridge.
        dealWithAdClosed();
        DfpVideoNativeBridge.getInstance().removeNativeBean(id);
    }

    //-----------------------------------------------
    public static class Builder {
        private SingleInterstitial interstitial;

        /**
         * Creates the instance at once, so the reload handler exists before any setter runs. The
         * setters may then come in any order.
         */
        public Builder(Context context) {
            interstitial = new SingleInterstitial(context);
        }

        public Builder setAdListener(AdsListener adsListener) {
            interstitial.setAdsListener(adsListener);
            return this;
        }

        public Builder setMkCustomInterstitialListener(MkInnerInterstitialListener mkInnerInterstitialListener) {
            interstitial.setMkInnerInterstitialListener(mkInnerInterstitialListener);
            return this;
        }

        public Builder setAdVendor(int adVendor) {
            interstitial.setAdVendor(adVendor);
            return this;
        }

        public Builder setAdID(String adID) {
            interstitial.setAdUnitID(adID);
            return this;
        }

        public Builder setExtra(String extra) {
            interstitial.setExtra(extra);
            return this;
        }

        public Builder setIndex(int index) {
            interstitial.setIndex(index);
            return this;
        }

        public Builder setContainer(List<SingleInterstitial> container) {
            interstitial.setInterstitialContainer(container);
            return this;
        }

        public Builder setType(int type) {
            interstitial.setType(type);
            return this;
        }

        /**
         * Picks the log tag from the type set so far, so setType must come before build for a
         * house ad to log under "HouseLog".
         */
        public SingleInterstitial build() {
            interstitial.TAG = SingleInterstitial.getLogTag(interstitial);
            return interstitial;
        }
    }

}
