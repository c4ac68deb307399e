/*
 * Lazily created singleton over MkMultipleBanners.getInstance(); most calls pass straight through.
 * The constructor registers the banner object for activity lifecycle callbacks, but only if MkSDK
 * already holds an application at that moment; an instance created earlier stays unregistered. The
 * layout methods build FrameLayout params that keep the banner's current height. onDestroy
 * unregisters, destroys and drops the instance, so the next getInstance builds and registers anew.
 */
package com.common.android.ads;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.multiple.MkMultipleBanners;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.MkSDK;

/**
 * The banner kind as AdsManager drives it: a facade over the MkMultipleBanners instance. It registers
 * the banner for the application's activity lifecycle, so it follows the registered activities.
 */
public class BannerAds {
    private static BannerAds instance;

    public MkMultipleBanners mBanner;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean bInited = false;

    private BannerAds() {
        mBanner = MkMultipleBanners.getInstance();
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(mBanner);
        }
    }

    public static BannerAds getInstance() {
        if (instance == null) {
            synchronized (BannerAds.class) {
                if (instance == null) {
                    instance = new BannerAds();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        mBanner.setDebug(debug);
    }

    public void setInited(boolean inited) {
        bInited = inited;
    }

    public boolean isInited() {
        return bInited;
    }

    public void setAdsListener(AdsListener listener) {
        mBanner.setAdsListener(listener);
    }

    public void preload() {
        mBanner.preload();
    }

    public void show() {
        mBanner.show();
    }

    public void remove() {
        mBanner.remove();
    }

    /**
     * Hides the banner (it stays in place and keeps loading) or shows it again.
     */
    public void setVisible(final boolean visible) {
        // Visibility is a view change, so it is posted to the UI thread; the view is fetched
        // inside the runnable, so whichever view exists when it runs is the one changed.
        BaseApplication.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View adView = mBanner.getAdView();
                // Before any view exists there is nothing to toggle and the call does nothing;
                // GONE also frees the view's layout space.
                if (adView != null) {
                    adView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * gravity: where the banner sits in the activity, e.g. Gravity.TOP | Gravity.CENTER_HORIZONTAL.
     */
    public void setLayout(int gravity) {
        // Width always fills the parent and height is kept from the current params, so only the
        // gravity changes.
        mBanner.setLayout(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBannerHeight(), gravity));
    }

    /**
     * Places the banner x pixels from the left and y pixels from the top.
     */
    public void setPosition(int x, int y) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBannerHeight(), Gravity.TOP | Gravity.LEFT);
        // The margins count from the TOP|LEFT corner; setPosition(0, 100) puts the banner 100 px
        // below the top edge at the left.
        lp.leftMargin = x;
        lp.topMargin = y;
        mBanner.setLayout(lp);
    }

    /**
     * Places the banner y pixels from the top, centred horizontally.
     */
    public void setPositionVertical(int y) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getBannerHeight(), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // No side margin is set, so the gravity alone centres it.
        lp.topMargin = y;
        mBanner.setLayout(lp);
    }

    private int getBannerHeight() {
        FrameLayout.LayoutParams current = mBanner.getAdViewLayoutParams();
        // Reusing the current height keeps repositioning from resizing the banner; before any
        // params exist, WRAP_CONTENT lets the view size itself.
        return current != null ? current.height : FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    public void setRefreshInterval(int interval) {
        mBanner.setRefreshInterval(interval);
    }

    public int getAdViewWidth() {
        return mBanner.getAdViewWidth();
    }

    public int getAdViewHeight() {
        return mBanner.getAdViewHeight();
    }

    public void interruptRequests() {
        mBanner.interruptRequests();
    }

    public void recoveryRequests() {
        mBanner.recoveryRequests();
    }

    public static void onDestroy() {
        if (instance != null) {
            // Matches the constructor's check: with no application there is nothing to unregister.
            if (MkSDK.getInstance().getApplication() != null) {
                MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(instance.mBanner);
            }
            instance.mBanner.destory();
            // After this, getInstance builds a new wrapper and the constructor registers it again.
            instance = null;
        }
    }
}
