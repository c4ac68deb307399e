/*
 * Base for rectangular ad units. It holds the ad id, display flags, listeners and layout shared by
 * subclasses, and declares the abstract load, show, pause and teardown operations they must
 * implement. As an Application.ActivityLifecycleCallbacks implementation, it forwards resume and
 * pause to an optional RectViewLifecycleCallback, but only for activities that AdsTools reports as
 * registered for rect ads. A reload is requested through resetReloadTimer, which posts a message
 * to mReloadHandler after the delay, so a subclass must set that handler for the timer to have any
 * effect.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.BannerAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RectAdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRect implements android.app.Application.ActivityLifecycleCallbacks {

    public static final String PHONE_RECT_KEY = "Phone Rect";
    public static final String TABLET_RECT_KEY = "Pad Rect";

    private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();


    private static final String TAG = "BaseRect";

    protected boolean isAutoShow;//是否自动显示
    protected Context context;//广告显示的Activity
    protected String adId;//广告ID

    protected boolean bNeedShow = false;
    protected boolean bVisible;//广告是否可见
    protected FrameLayout.LayoutParams adViewLayoutParams;//广告布局参数
    protected boolean isLoad;//是否已经下载了广告

    protected RectAdsListener rectAdsListener;
    protected BannerAdsListener bannerAdsListener;
    protected NativeAdsListener nativeAdsListener;

    protected int loadingCounter = 0;//加载辅助
    protected AdsListener adsListener;//广告监听

    /**
     * Receives the reload message posted by the timer task; while it is null, timer firings only
     * write a log line.
     */
    protected Handler mReloadHandler = null;

    protected int mRefreshInterval = 60 * 1000;//广告刷新间隔1min,单位milliseconds
    protected int mReloadInterval = 5 * 1000;//重新加载的等待时间,单位：milliseconds
    protected Timer mTimer = null;

    /**
     * Set through setRectViewLifecycleCallback; while it is null, resume and pause events are
     * dropped.
     */
    protected RectViewLifecycleCallback mRectViewLifecycleCallback;
    protected AdsAnalyticsListener adsAnalyticsListener;

    protected boolean isDebug = false;

    /**
     * Per-activity hooks that let the ad view follow its host activity's lifecycle.
     */
    public interface RectViewLifecycleCallback {
        void onRectViewResume(Activity activity);

        void onRectViewPause(Activity activity);

        void onRectViewDestory(Activity activity);
    }

    public BaseRect() {
        isDebug = false;
    }

    /**
     * @see #BaseRect()
     */
    @Deprecated
    public BaseRect(Context context) {
        // Only this deprecated form sets context; with the no-argument constructor it stays null
        // unless a subclass assigns it.
        this.context = context;
        isDebug = false;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isAutoShow() {
        return isAutoShow;
    }

    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setRectViewLifecycleCallback(RectViewLifecycleCallback callback) {
        mRectViewLifecycleCallback = callback;
    }

    /**
     * Analytics hook that does nothing in this class; subclasses may override it to report ad
     * events.
     */
    protected void adsActionAnalystics(String eventAction, String eventName, String eventValue) {

    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        TLog.d(TAG, this + " ==>onActivityCreated->" + activity);
    }

    public void onActivityResumed(Activity activity) {
        // Activities not registered for rect ads are ignored, so the callback only hears about
        // screens that host this ad.
        if (!AdsTools.isContextRegisteredForRect(activity)) {
            return;
        }
        TLog.d(TAG, this + " ==>onActivityResumed->" + activity);

        if (null != mRectViewLifecycleCallback) {
            mRectViewLifecycleCallback.onRectViewResume(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if (!AdsTools.isContextRegisteredForRect(activity)) {
            return;
        }

        TLog.d(TAG, this + " ==>onActivityPaused->" + activity);
        if (null != mRectViewLifecycleCallback) {
            mRectViewLifecycleCallback.onRectViewPause(activity);
        }
    }

    /**
     * Start, stop, state saving and destruction are not forwarded; only resume and pause reach the
     * callback.
     */
    public void onActivityStarted(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 初始化AdView
     */
    protected abstract void initBanner();

    /**
     * Subclass contract for building, placing, preloading, pausing and resuming requests for, and
     * releasing the ad view or views; this class calls none of them itself.
     */
    public abstract void showAdIn(int maxCount, int index, ViewGroup parent);

    public abstract void setLayout(FrameLayout.LayoutParams params);

    public abstract void preload();

    public abstract void destory();

    public abstract void interruptRequests();

    public abstract void recoveryRequests();

    public abstract void remove();

    public abstract View getAdView();

    public abstract List<View> getAdViews(int adCount);

    public abstract void handleRecycle(RecyclerView.ViewHolder holder);

    /**
     * Purging and cancelling stops the timer thread and drops any pending reload, and nulling the
     * field makes later calls no-ops.
     */
    public void cancelReloadTimer() {
        if (null != mTimer) {
            mTimer.purge();//release the memory
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Keeps one pending reload: the earlier timer is cancelled before a new one is scheduled. For
     * example, calling this with 5000 at 0 ms and again with 5000 at 3000 ms posts a single
     * message at 8000 ms.
     */
    protected synchronized void resetReloadTimer(int delay) {
        cancelReloadTimer();
        mTimer = new Timer();
        TLog.d(BaseRect.TAG, "Create a new timer for Rect Ad reloading......<--->");

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's own thread, so the work is handed to the handler; the
                // message carries only its what code, which the handler must recognise.
                if (null != mReloadHandler) {
                    mReloadHandler.sendEmptyMessage(60001);
                }
                TLog.d(BaseRect.TAG, "Send a msg for Rect Ad reloading......<--->");
            }
        }, delay);
    }
}
