package com.common.android.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleRects;
import com.common.android.utils.MkSDK;

/**
 * The rect kind as AdsManager drives it: a facade over the MkMultipleRects instance. It passes the
 * application's activity lifecycle on to the rects, which pause and resume with the registered
 * activities.
 */
public class RectAds implements Application.ActivityLifecycleCallbacks {
    private static RectAds instance;

    public MkMultipleRects mRect;
    private boolean bInited = false;

    private RectAds() {
        mRect = MkMultipleRects.getInstance();
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    public static RectAds getInstance() {
        if (instance == null) {
            synchronized (RectAds.class) {
                if (instance == null) {
                    instance = new RectAds();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        mRect.setDebug(debug);
    }

    public void setInited(boolean inited) {
        bInited = inited;
    }

    public boolean isInited() {
        return bInited;
    }

    public void setAdsListener(AdsListener listener) {
        mRect.setAdsListener(listener);
    }

    public void preload() {
        mRect.preload();
    }

    public void interruptRequests() {
        mRect.interruptRequests();
    }

    public void recoveryRequests() {
        mRect.recoveryRequests();
    }

    public static void onDestroy() {
        if (instance != null) {
            if (MkSDK.getInstance().getApplication() != null) {
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance);
            }
            instance.mRect.destory();
            instance = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mRect.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mRect.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mRect.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mRect.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mRect.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mRect.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mRect.onActivityDestroyed(activity);
    }
}
