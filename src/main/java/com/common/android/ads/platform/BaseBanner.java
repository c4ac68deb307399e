/*
 * Abstract banner base that, acting as ActivityLifecycleCallbacks, keeps one ad view attached to
 * the content frame of whichever registered activity is current. On create and resume of an
 * activity that AdsTools reports as registered, reset detaches the ad view from its old parent and
 * re-adds it under android.R.id.content. Pause and resume are also forwarded to an optional
 * BannerViewLifecycleCallback. Subclasses supply the ad view and the load, show and remove steps,
 * and they drive reloads through a single java.util.Timer that posts a message to mReloadHandler.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseBanner implements android.app.Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BaseBanner";

    /**
     * Callback for changes to the ad view's visibility. This class only stores it and never calls
     * it.
     */
    public interface VisibilityChangedListener{
        public void onVisibilityChanged(int visibility);
    }
    public static final String PHONE_BANNER_KEY = "Phone Banner";
    public static final String TABLET_BANNER_KEY = "Pad Banner";
    public static final String PHONE_RECT_KEY = "";
    public static final String TABLET_RECT_KEY = "";
    public static final String PHONE_NATIVE_KEY = "";
    public static final String TABLET_NATIVE_KEY = "";

    protected Context context;
    protected String adId;
    public AdsListener adsListener;
    protected AdsAnalyticsListener adsAnalyticsListener;

    protected boolean isActive;
    protected boolean isLoad;
    protected boolean bNeedShow = false;
    protected boolean bVisible;
    public boolean isDebug = false;
    protected boolean isAutoShow;

    protected int loadingCounter = 0;
    protected Handler mReloadHandler = null;
    protected int mRefreshInterval = 60000;
    protected int mReloadInterval = 5000;
    /**
     * There is at most one pending reload timer per instance, because resetReloadTimer cancels the
     * previous one before creating a new one.
     */
    protected Timer mTimer = null;

    public ViewGroup adViewContainer;
    public FrameLayout.LayoutParams adViewLayoutParams;
    protected RelativeLayout adViewPanel;
    protected VisibilityChangedListener adsViewVisibilityChangedListener;
    private  static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();

    public abstract View getAdView();

    /**
     * Leaves context null, so isAppOwnerActivity returns false until context is assigned.
     */
    public BaseBanner() {
        isDebug = false;
    }

    @Deprecated
    public BaseBanner(Context context) {
        if(context instanceof Activity){
            this.context = context.getApplicationContext();
        }else{
            this.context = context;
        }
    }

    // Preloaded ad asset and load into view
    public abstract void preload();

    // Create a wrapped view of Abstract Banner logic view
    protected abstract void initBanner();

    public abstract void setLayout(FrameLayout.LayoutParams lp);

    public abstract void show();

    public abstract void destory();

    public abstract void remove();

    // There is an ongoing ad loading action for stop it.
    public abstract void interruptRequests();

    // The last interruption has occurred and ad loading continues
    public abstract void recoveryRequests();


    /**
     * Decides whether an activity belongs to the app. If AdsTools.getActivitiesPkg returns a
     * non-empty list, the activity's class name must contain one of its entries, and nothing else
     * is checked. Otherwise, the class name must contain the context's package name, or the
     * activity must be the stored context itself. Example: with an empty list and package
     * com.example.game, the class com.example.game.MainActivity matches, while a class in another
     * package does not.
     */
    public boolean isAppOwnerActivity(Activity activity){
        if(activity == null || context==null)
            return false;
        String actName = activity.getClass().getName();
        String keyWord = context.getPackageName();
        List<String> pkes= AdsTools.getActivitiesPkg();
        if(pkes!=null &&!pkes.isEmpty()){
            for(String pkg:pkes){
                if(actName.contains(pkg)){
                    return true;
                }
            }
            return false;
        }else if(actName!=null && keyWord!=null && actName.contains(keyWord) ||context== activity){
            return true;
        }
        return false;
    }

    public boolean isbVisible() {
        return bVisible;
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

    public FrameLayout.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public VisibilityChangedListener getAdsViewVisibilityChangedListener() {
        return adsViewVisibilityChangedListener;
    }

    public void setAdsViewVisibilityChangedListener(VisibilityChangedListener adsViewVisibilityChangedListener) {
        this.adsViewVisibilityChangedListener = adsViewVisibilityChangedListener;
    }

    /**
     * The measured width is 0 until the view has gone through a measure pass. 0 is also returned
     * when there is no ad view.
     */
    public int getAdViewWidth() {
        int width = 0;
        if(getAdView()!= null)
            width = getAdView().getMeasuredWidth();
        TLog.d(TAG, "Banner width = " + width);
        return width;
    }

    public int getAdViewHeight() {
        int height = 0;
        if(getAdView()!= null)
            height = getAdView().getMeasuredHeight();
        TLog.d(TAG, "Banner width = " + height);
        return height;
    }

    public void setVisible(boolean visible){
    }

    /**
     * Does nothing when there is no timer. cancel drops any task that has not yet run, and
     * clearing the field lets resetReloadTimer create a fresh Timer, since a cancelled Timer
     * cannot schedule again.
     */
    public void cancelReloadTimer(){
        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Schedules one reload after delay milliseconds. The TimerTask runs on the Timer's own
     * background thread, so it only posts message 60001 to mReloadHandler and leaves the work to
     * the handler's thread. If mReloadHandler is still null when the task fires, nothing is
     * posted.
     */
    protected synchronized  void resetReloadTimer(int delay){
        cancelReloadTimer();
        mTimer = new Timer();
        TLog.d(TAG, "Create a new timer for banner reloading......<--->");
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mReloadHandler != null) {
                    // Banner reload message
                    mReloadHandler.sendEmptyMessage(60001);
                }
                TLog.d(TAG, "Send a msg for banner reloading......<--->");
            }
        }, delay);
    }

    protected void adsActionAnalystics(String adTag, String adFrom, String log){
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Only activities that AdsTools reports as registered for banners move the ad view; for
        // any other activity the view stays where it is.
        if(!AdsTools.isContextRegisteredForBanner(activity)){
            return;
        }
        TLog.d(BaseBanner.class.getSimpleName(), this + " ==>onActivityCreated->" + activity);
        reset(activity);
    }

    public void onActivityStarted(Activity activity) {

    }

    public void onActivityResumed(Activity activity) {
        if(!AdsTools.isContextRegisteredForBanner(activity)){
            return;
        }
        TLog.d(BaseBanner.class.getSimpleName(), this + " ==>onActivityResumed->" + activity);
        // reset runs before the callback, so the view is already under the resumed activity's
        // content frame when onBannerViewResume is called.
        reset(activity);
        if (mBannerViewLifecycleCallback != null) {
            mBannerViewLifecycleCallback.onBannerViewResume(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        if(!AdsTools.isContextRegisteredForBanner(activity)){
            return;
        }
        TLog.d(BaseBanner.class.getSimpleName(), this + " ==>onActivityPaused->" + activity);
        if (mBannerViewLifecycleCallback != null) {
            mBannerViewLifecycleCallback.onBannerViewPause(activity);
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Moves the ad view into the given activity. It first removes the view from any current
     * parent, because Android throws when a view that already has a parent is added again. It then
     * re-adds the view to the activity's content frame only if it is an AdViewParent that is not
     * marked removed and is VISIBLE. An invisible or removed banner therefore ends up detached.
     */
    protected void reset(Activity activity) {
        View adView = getAdView();
        if(adView != null && adView.getParent() != null) {
            TLog.d(TAG, "adview.getParent() ->"+adView.getParent()+""
                    +"\n[Remove view] -> adview ="+adView);
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Reassigned on every reset, so it holds the content frame looked up for the last activity
        // passed here.
        adViewContainer = (ViewGroup) activity.findViewById(android.R.id.content);
        if (adView != null && adViewContainer!= null && adViewContainer.indexOfChild(adView) < 0 ) {
            if ((adView instanceof AdViewParent) && !((AdViewParent) adView).isRemoved() && adView.getVisibility() == View.VISIBLE) {
                TLog.d(TAG, "adViewContainer ->"+adViewContainer+""
                        +"\n[Add view] <-> adview ="+adView);
                adViewContainer.addView(adView);
            }
        }
    }


    public interface BannerViewLifecycleCallback {
        public void onBannerViewPause(Activity activity);
        public void onBannerViewResume(Activity activity);
        public void onBannerViewDestory(Activity activity);
    }

    public void setBannerViewLifecycleCallback(BannerViewLifecycleCallback bannerViewLifecycleCallback) {
        this.mBannerViewLifecycleCallback = bannerViewLifecycleCallback;
    }

    protected BannerViewLifecycleCallback mBannerViewLifecycleCallback;

    public int getRefreshInterval() {
        return mRefreshInterval;
    }

    public void setRefreshInterval(int mRefreshInterval) {
        this.mRefreshInterval = mRefreshInterval;
    }
}
