/*
 * Holds one medium-rectangle ad for one vendor and ad unit, and is itself the FrameLayout that
 * goes into host layouts. preload checks newRequestWillCanceled, then on the UI thread dispatches
 * by vendor code to a method that builds the vendor view once, adds it as a child, raises
 * mLoadingCount and asks for an ad. Vendor callbacks end in dealWithAdLoaded, dealWithAdFailed or
 * dealWithAdClicked, which set bLoaded, the load time and the counter and report to the
 * AdsListener and the event log. showIn, removeFromParent and handleRecycle move the whole rect
 * between parents, and the vendor view stays inside it.
 */
package com.common.android.ads.platform.multiple;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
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

/**
 * One medium-rectangle slot for a single vendor and ad unit. It is itself the view that
 * MkMultipleRects puts into the game's layouts, holding the vendor's ad view. All vendor callbacks
 * funnel into the dealWithAd* methods, like SingleInterstitial.
 */
public class SingleRect extends FrameLayout {
    /**
     * In seconds: a loaded ad is shown for at most 30 * 60 s.
     */
    private static final long AD_VALID_INTERVAL = 30 * 60L;
    private static final String TAG = "RectLog";

    /**
     * Cleared by destory, after which preload requests nothing.
     */
    private Context mContext;
    private AdsListener mAdsListener;
    private int mAdVendor = -1;
    private String mAdID = null;
    /**
     * Zero-based. The logs show it plus one.
     */
    private int index = -1;

    private AdView admobAdView = null;
    private PublisherAdView dfpAdView = null;
    private com.facebook.ads.AdView fanAdView = null;
    private MoPubView moPubView = null;
    private AdListener googleAdsListener = null;

    private boolean bLoaded = false;
    private boolean bActive = true;
    /**
     * Written and read only through setShowed and isShowed. Nothing in this class changes it on
     * its own.
     */
    private boolean bShowed = false;
    /**
     * Requests in flight. Each vendor preload raises it and the loaded or failed callback lowers
     * it. While it is above zero, new requests are refused.
     */
    private int mLoadingCount = 0;
    /**
     * Load time in epoch seconds, or -1 when no loaded ad is held.
     */
    private long mValidCounter = -1;
    private String mRequestCase = "";

    /**
     * Both the FrameLayout and the field use the application context, so the view holds no
     * reference to an activity passed in.
     */
    public SingleRect(Context context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLoad() {
        return bLoaded;
    }

    public boolean isActive() {
        return bActive;
    }

    public boolean isShowed() {
        return bShowed;
    }

    public void setShowed(boolean showed) {
        bShowed = showed;
    }

    public boolean isAdExpired() {
        // Counts from load time, not from showing. With the 1800 s interval, an ad loaded at
        // second 1000 is expired from second 2800 on, shown or not. While no loaded ad is held the
        // counter is -1, so the ad is never expired.
        return (mValidCounter > 0) && (System.currentTimeMillis() / 1000L - mValidCounter) >= AD_VALID_INTERVAL;
    }

    /**
     * The ad no longer counts as loaded, so the next preload requests a new one.
     */
    public void resetLoadedStatus() {
        bLoaded = false;
        mValidCounter = -1;
    }

    /**
     * Only the Google views are paused. For the other vendors, only the flag blocks new requests.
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
        // activate runs first, because preload refuses every request while bActive is false.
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
     * Stops the rect like a pause until recoveryRequests.
     */
    public void interruptRequests() {
        pause();
    }

    /**
     * An ad still marked loaded, expired or not, makes this preload be refused.
     */
    public synchronized void recoveryRequests() {
        activate();
        preload("recovery");
    }

    /**
     * Public entry for the first request, which it labels "initiate".
     */
    public boolean preload() {
        return preload("initiate");
    }

    public synchronized boolean pickFromQueue() {
        return preload("queue");
    }

    /**
     * Returns false when the request is dropped (paused, loaded, loading or interrupted).
     */
    private synchronized boolean preload(String requestCase) {
        if (mContext != null) {
            if (newRequestWillCanceled()) {
                return false;
            }
            // Stored before the asynchronous dispatch, so the vendor callbacks can log which
            // request they answer.
            mRequestCase = requestCase;
            TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". " +
                    "==> Case: [request from " + requestCase + "]."
                    + " Ad Unit id =" + getAdUnitId());
            // Vendor codes other than 1, 2, 5 and 6 request nothing, because this rect has no
            // Unity path.
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (getVendor()) {
                        case 1: // DFP
                            dfpRectPreload();
                            break;
                        case 2: // Facebook
                            fanRectPreload();
                            break;
                        case 5: // Admob
                            admobRectPreload();
                            break;
                        case 6: // MoPub
                            mopubRectPreload();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Reasons are checked in order: paused, loaded, loading, then the AdsManager interruption
     * flag. Only the first match is logged.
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
     * Adds this rect to the parent at the child position index (-1: at the end).
     */
    public void showIn(ViewGroup parent, int index) {
        // Detaches the rect from any current parent first, because a view can have only one
        // parent. Every call sends ads_showed, even when the rect goes back into the same parent.
        if (parent == null) {
            return;
        }
        removeFromParent();
        parent.addView(this, index);
        AdsMsg.sendAdsEvent("ads_showed", getAdUnitId());
    }

    public void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * A recycled list item gives its rect back: if this rect sits in the holder's item view, it is
     * taken out so it can be shown elsewhere.
     */
    public void handleRecycle(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Walks up from the direct parent through all ancestors. For example, with the rect in a
        // FrameLayout inside the item view, the loop passes the FrameLayout, reaches the item view
        // and detaches the rect. If no ancestor is the item view, the rect stays where it is.
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent == holder.itemView) {
                TLog.d(TAG, "Ad_" + (getIndex() + 1) + " recycled from its list item, ad id = " + getAdUnitId());
                removeFromParent();
                return;
            }
            parent = parent.getParent();
        }
    }

    public void destory() {
        // The rect is detached, then removeAllViews takes the vendor views out of this layout
        // before each one is destroyed.
        removeFromParent();
        removeAllViews();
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
        mAdsListener = null;
        googleAdsListener = null;
        mContext = null;
    }

    /**
     * Vendor views are wrapped and centered in the rect. The MoPub view instead fills it, through
     * its own addView call.
     */
    private void addAdView(View adView) {
        addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    //-----------------------------------------------
    //Admob
    private void admobRectPreload() {
        // The view is added as a child only once, when first built. Later loads reuse it in place.
        if (admobAdView == null) {
            admobAdView = new AdView(mContext);
            admobAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobAdView.setAdUnitId(getAdUnitId());
            admobAdView.setAdListener(getGoogleAdsListener());
            addAdView(admobAdView);
        }
        // Raised before loadAd, so the callback that lowers it always finds it raised.
        mLoadingCount++;
        admobAdView.loadAd(new AdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    //DFP(Google Ad Manager)
    private void dfpRectPreload() {
        if (dfpAdView == null) {
            dfpAdView = new PublisherAdView(mContext);
            dfpAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            dfpAdView.setAdUnitId(getAdUnitId());
            dfpAdView.setAdListener(getGoogleAdsListener());
            addAdView(dfpAdView);
        }
        mLoadingCount++;
        dfpAdView.loadAd(new PublisherAdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    private AdListener getGoogleAdsListener() {
        if (googleAdsListener == null) {
            googleAdsListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    dealWithAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // The numeric Google error code becomes a string, so every vendor shares the
                    // failure path.
                    dealWithAdFailed(i + "");
                }

                @Override
                public void onAdClicked() {
                    dealWithAdClicked();
                }
            };
        }
        return googleAdsListener;
    }

    //-----------------------------------------------
    //FAN(Facebook Audience Network)
    private void fanRectPreload() {
        if (fanAdView == null) {
            // FAN uses its own rectangle size of height 250 rather than the Google
            // MEDIUM_RECTANGLE.
            fanAdView = new com.facebook.ads.AdView(mContext, getAdUnitId(), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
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

                // Impressions are ignored, because showIn sends ads_showed.
                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            addAdView(fanAdView);
        }
        mLoadingCount++;
        fanAdView.loadAd();
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    //MoPub
    private void mopubRectPreload() {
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

                // Expand and collapse events are ignored for rects.
                @Override
                public void onBannerExpanded(MoPubView banner) {
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                }
            });
            addView(moPubView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        mLoadingCount++;
        moPubView.loadAd();
        AdsMsg.sendAdsEvent("ads_request", getAdUnitId());
    }

    //-----------------------------------------------
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded."
                + " ==> Case: [loaded from " + mRequestCase + "],"
                + " Ad Unit id = " + getAdUnitId());
        bLoaded = true;
        // The load time is stamped in seconds here. This starts the 30-minute validity that
        // isAdExpired measures.
        mValidCounter = System.currentTimeMillis() / 1000L;
        mLoadingCount--;
        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeRectAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getAdUnitId());
    }

    private void dealWithAdFailed(String error) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed,"
                + " ==> Case: [failed from " + mRequestCase + "],"
                + " Ad Unit id = " + getAdUnitId() + "\n"
                + "error = " + error);
        // Every vendor error is reported as NETWORK_NO_FILL. The error text reaches only the log.
        bLoaded = false;
        mValidCounter = -1;
        mLoadingCount--;
        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeRectAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        // The rect does not know how many rects there are: only the first one joins queue 1.
        AdsManager.getInstance().cacheToQueue(0, this);
    }

    private void dealWithAdClicked() {
        // A click is reported to the AdsListener and the event log only.
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked, Ad Unit id = " + getAdUnitId());
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeRectAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getAdUnitId());
    }

    //-----------------------------------------------
    public static class Builder {
        /**
         * The instance under construction; build() returns it.
         */
        private SingleRect P;

        /**
         * The rect is created at once and every setter writes straight through to it. build
         * returns that same object.
         */
        public Builder(Context context) {
            P = new SingleRect(context);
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

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public SingleRect build() {
            return P;
        }
    }
}
