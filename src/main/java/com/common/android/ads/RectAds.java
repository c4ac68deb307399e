/*
 * Lazily created singleton over MkMultipleRects.getInstance(); calls pass straight through. The
 * constructor registers the rect object for activity lifecycle callbacks only if MkSDK already
 * holds an application, so an instance built earlier never gets them. onDestroy unregisters under
 * the same check, destroys the wrapped object and clears the instance.
 */
package com.common.android.ads;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleRects;
import com.common.android.utils.MkSDK;

/**
 * The rect kind as AdsManager drives it: a facade over the MkMultipleRects instance. It registers
 * the rects for the application's activity lifecycle, so they pause and resume with the registered
 * activities.
 */
public class RectAds {
    private static RectAds instance;

    public MkMultipleRects mRect;
    private boolean bInited = false;

    private RectAds() {
        mRect = MkMultipleRects.getInstance();
        // This is the only place registration happens; it is not retried later if the application
        // appears afterwards.
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(mRect);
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
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance.mRect);
            }
            instance.mRect.destory();
            instance = null;
        }
    }
}
