/*
 * Drives one rewarded video for one vendor and ad unit through a load, show and close cycle.
 * preload checks a fixed list of gates and then posts the vendor's load to the UI thread.
 * Callbacks from AdMob, Facebook, MoPub and Unity all land in the dealWith methods. Those methods
 * keep bLoaded, bShowing and mLoadingCount current and relay each event to the AdsListener and
 * AdsMsg. show clears the pending reward. A close reports the reward and at once requests the next
 * video. Instances come from Builder and are released with destory.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.AdsManager;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.unity.UnityAdapterDelegate;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One rewarded video slot for a single vendor and ad unit, managed by RewardedAds. All vendor
 * callbacks funnel into the dealWithAd* methods, like SingleInterstitial. When the video closes, the
 * ads listener hears onRewarded: with the reward when the video was watched to its end, as skipped
 * otherwise.
 */
public class SingleReward {
    private static final String TAG = "RewardedLog";

    /**
     * MoPub reports every rewarded unit to one listener; it hands each event to the unit's reward.
     */
    private static final Map<String, SingleReward> sMoPubRewards = new HashMap<>();

    private Context mContext;
    private AdsListener mAdsListener;
    /**
     * Stays -1 until a vendor is set. -1 matches no case in preload or show, so preload loads
     * nothing and show returns false.
     */
    private int mAdVendor = -1;
    private String mAdID = null;
    /**
     * Zero-based, while the logs print index + 1: index 0 appears as Ad_1.
     */
    private int index = -1;
    /**
     * Only the size of this list is used, and only when a load fails, where it is passed to
     * AdsManager.cacheToQueue.
     */
    private List<SingleReward> mRewardContainer = new ArrayList<>();

    private RewardedVideoAd admobRewardedVideoAd = null;
    private RewardedVideoAdListener admobRewardedListener = null;
    private com.facebook.ads.RewardedVideoAd fanRewardedVideoAd = null;
    /**
     * Created on the first Unity preload and reused on every later Unity preload.
     */
    private UnityRewardDelegate unityRewardDelegate = null;

    private boolean bLoaded = false;
    /**
     * pause and interruptRequests clear it; recoveryRequests sets it again.
     */
    private boolean bActive = true;
    private boolean bShowing = false;
    /**
     * Number of loads still in flight. The AdMob, Facebook and MoPub preloads raise it; the loaded
     * and failed callbacks lower it, never below zero. While it is above zero,
     * newRequestWillCanceled drops every new request.
     */
    private int mLoadingCount = 0;
    /**
     * Reason of the last accepted request, such as "queue", "recovery" or "ads_closed". The loaded
     * and failed logs print it.
     */
    private String mRequestCase = "";

    /**
     * The reward of the video being shown; bRewarded is set once it was earned.
     */
    private boolean bRewarded = false;
    /**
     * show sets this to the unit id and mRewardAmount to 0. A video closed without a reward
     * therefore reports the unit id and an amount of 0.
     */
    private String mRewardType;
    private int mRewardAmount;

    public SingleReward(Context context) {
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

    public String getCurrentAdID() {
        return mAdID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setContainer(List<SingleReward> container) {
        mRewardContainer = container;
    }

    public boolean isActive() {
        return bActive;
    }

    /**
     * For every other vendor bLoaded is the flag that dealWithAdLoaded sets and that a failure or
     * close clears.
     */
    public synchronized boolean isLoaded() {
        if (getVendor() == AdVendor.AD_VENDOR_UNITY) {
            // Unity readiness is read from UnityAds on every call.
            bLoaded = UnityAds.isReady(getCurrentAdID());
        }
        return bLoaded;
    }

    public void pause() {
        bActive = false;
    }

    /**
     * Stops the reward like a pause until recoveryRequests.
     */
    public void interruptRequests() {
        pause();
    }

    /**
     * bActive has to be set before preload, because preload cancels every request while the reward
     * is paused.
     */
    public synchronized void recoveryRequests() {
        bActive = true;
        preload("recovery");
    }

    public synchronized boolean pickFromQueue() {
        return preload("queue");
    }

    /**
     * Returns false when the request is dropped (paused, loaded, loading, showing or interrupted).
     */
    public synchronized boolean preload(String requestCase) {
        if (mContext != null) {
            if (newRequestWillCanceled()) {
                return false;
            }
            mRequestCase = requestCase;
            TLog.d(TAG, "Requesting Ad_" + (getIndex() + 1) + ". " +
                    "==> Case: [request from " + requestCase + "]."
                    + " Ad Unit id =" + getCurrentAdID());
            BaseApplication.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (getVendor()) {
                        case 2: // Facebook
                            fanRewardPreload();
                            break;
                        case 5: // Admob
                            admobRewardPreload();
                            break;
                        case 6: // MoPub
                            mopubRewardPreload();
                            break;
                        case 8: // Unity
                            unityRewardPreload();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Checks run in a fixed order and only the first matching reason is logged. A paused reward
     * that is also loaded logs "is paused". For Unity, the isLoaded check asks UnityAds each time.
     */
    private boolean newRequestWillCanceled() {
        String reason = null;
        if (!isActive()) {
            reason = "is paused";
        } else if (isLoaded()) {
            reason = "is loaded";
        } else if (mLoadingCount > 0) {
            reason = "is loading/re-loading";
        } else if (bShowing) {
            reason = "is showing";
        } else if (AdsManager.getInstance().isAdsInterrupted()) {
            reason = "is interrupted";
        }
        if (reason != null) {
            TLog.d(TAG, "Ad_" + (getIndex() + 1) + ":"
                    + " new request is Canceled, Reason: [" + reason + "]."
                    + " Ad id = " + getCurrentAdID());
            return true;
        }
        return false;
    }

    /**
     * Returns true once the show is posted; the vendor then reports the video opening.
     */
    public synchronized boolean show() {
        if (mContext == null || !isLoaded()) {
            return false;
        }
        // Clears the reward before each show so that a reward from an earlier video cannot carry
        // over into this close.
        bRewarded = false;
        mRewardType = getCurrentAdID();
        mRewardAmount = 0;
        switch (getVendor()) {
            case 2: // Facebook
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fanRewardedVideoAd.show();
                    }
                });
                return true;
            case 5: // Admob
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The app's one AdMob video reports to the unit that loaded last: this one shows.
                        admobRewardedVideoAd.setRewardedVideoAdListener(admobRewardedListener);
                        admobRewardedVideoAd.show();
                    }
                });
                return true;
            case 6: // MoPub
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MoPubRewardedVideos.showRewardedVideo(getCurrentAdID());
                    }
                });
                return true;
            case 8: // Unity
                // Unity needs an activity to show in. With no top activity nothing is posted, and
                // control breaks out to return false.
                final Activity activity = CustomActivityManager.getInstance().getTopActivity();
                if (activity != null) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityAds.show(activity, getCurrentAdID());
                        }
                    });
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Frees the AdMob and Facebook objects, unregisters the MoPub unit, and drops the listener and
     * context. Afterwards show returns false and preload posts nothing.
     */
    public void destory() {
        if (admobRewardedVideoAd != null) {
            admobRewardedVideoAd.destroy(mContext);
            admobRewardedVideoAd = null;
        }
        if (fanRewardedVideoAd != null) {
            fanRewardedVideoAd.destroy();
            fanRewardedVideoAd = null;
        }
        if (getVendor() == AdVendor.AD_VENDOR_MOPUB) {
            // Without this entry, later MoPub events for this unit find no reward and are ignored.
            sMoPubRewards.remove(getCurrentAdID());
        }
        mAdsListener = null;
        mContext = null;
    }

    //-----------------------------------------------
    //Admob: the app's one rewarded video ad
    private void admobRewardPreload() {
        if (admobRewardedVideoAd == null) {
            admobRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        }
        admobRewardedListener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                dealWithAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                dealWithAdOpened();
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                dealWithAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Only records the AdMob reward item. It is reported to the listener when the
                // video closes.
                dealWithRewarded(rewardItem.getType(), rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                dealWithAdClicked();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The AdMob error code is an int and is passed on as its decimal string.
                dealWithAdFailed(i + "");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        };
        admobRewardedVideoAd.setRewardedVideoAdListener(admobRewardedListener);
        mLoadingCount++;
        admobRewardedVideoAd.loadAd(getCurrentAdID(), new AdRequest.Builder().build());
        AdsMsg.sendAdsEvent("ads_request", getCurrentAdID());
    }

    //-----------------------------------------------
    //FAN(Facebook Audience Network)
    private void fanRewardPreload() {
        // The Facebook ad and its listener are created once per reward. Later preloads call loadAd
        // again on the same object.
        if (fanRewardedVideoAd == null) {
            fanRewardedVideoAd = new com.facebook.ads.RewardedVideoAd(mContext, getCurrentAdID());
            fanRewardedVideoAd.setAdListener(new com.facebook.ads.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    // Facebook's completion carries no reward data, so the unit id and an amount
                    // of 1 stand in as the reward.
                    dealWithRewarded(getCurrentAdID(), 1);
                }

                @Override
                public void onRewardedVideoClosed() {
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
                    // Facebook's impression callback is treated as the video opening, which sets
                    // bShowing.
                    dealWithAdOpened();
                }
            });
        }
        mLoadingCount++;
        fanRewardedVideoAd.loadAd();
        AdsMsg.sendAdsEvent("ads_request", getCurrentAdID());
    }

    //-----------------------------------------------
    //MoPub
    private static final MoPubRewardedVideoListener sMoPubListener = new MoPubRewardedVideoListener() {
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                reward.dealWithAdLoaded();
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                reward.dealWithAdFailed(errorCode.toString());
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                reward.dealWithAdOpened();
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                // A playback error is handled as a close. Unless a completion came first, the
                // listener hears a skipped reward, and a new preload follows.
                reward.dealWithAdClosed();
            }
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                reward.dealWithAdClicked();
            }
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            SingleReward reward = sMoPubRewards.get(adUnitId);
            if (reward != null) {
                reward.dealWithAdClosed();
            }
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward moPubReward) {
            // A MoPub completion can name several units. Each registered unit is rewarded only
            // when the reward is successful, using MoPub's label and amount.
            for (String adUnitId : adUnitIds) {
                SingleReward reward = sMoPubRewards.get(adUnitId);
                if (reward != null && moPubReward.isSuccessful()) {
                    reward.dealWithRewarded(moPubReward.getLabel(), moPubReward.getAmount());
                }
            }
        }
    };

    private void mopubRewardPreload() {
        // The unit is registered before the load starts, so the load callback can find this
        // reward. The same static listener is set again on every preload.
        sMoPubRewards.put(getCurrentAdID(), this);
        MoPubRewardedVideos.setRewardedVideoListener(sMoPubListener);
        mLoadingCount++;
        MoPubRewardedVideos.loadRewardedVideo(getCurrentAdID());
        AdsMsg.sendAdsEvent("ads_request", getCurrentAdID());
    }

    //-----------------------------------------------
    //Unity: readiness and the video come through UnityDelegateUtil to this delegate
    private void unityRewardPreload() {
        Activity activity = CustomActivityManager.getInstance().getMainActivity();
        if (activity != null) {
            if (unityRewardDelegate == null) {
                unityRewardDelegate = new UnityRewardDelegate();
            }
            UnityDelegateUtil.initializeUnityAds(unityRewardDelegate, activity, UnityDelegateUtil.getGameId());
            AdsMsg.sendAdsEvent("ads_request", getCurrentAdID());
        }
    }

    /**
     * Reports the unit id as its placement id and turns Unity's callbacks into the shared dealWith
     * methods.
     */
    private class UnityRewardDelegate implements UnityAdapterDelegate {
        @Override
        public String getPlacementId() {
            return getCurrentAdID();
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
            // Only a COMPLETED finish rewards, with the unit id and an amount of 1. Any other
            // finish state goes straight to the close, so the listener hears the video as skipped.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                dealWithRewarded(getCurrentAdID(), 1);
            }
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
    private void dealWithAdLoaded() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Loaded."
                + " ==> Case: [loaded from " + mRequestCase + "],"
                + " Ad Unit id = " + getCurrentAdID());
        bLoaded = true;
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (mAdsListener != null) {
            mAdsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
        }
        AdsMsg.sendAdsEvent("ads_loaded", getCurrentAdID());
    }

    /**
     * Every vendor error reaches the listener as NETWORK_NO_FILL. The reward then hands itself and
     * the container size to AdsManager.cacheToQueue.
     */
    private void dealWithAdFailed(String error) {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Failed,"
                + " ==> Case: [failed from " + mRequestCase + "],"
                + " Ad Unit id = " + getCurrentAdID() + "\n"
                + "error = " + error);
        bLoaded = false;
        if (mLoadingCount > 0) {
            mLoadingCount--;
        }
        if (mAdsListener != null) {
            mAdsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.NETWORK_NO_FILL);
        }
        AdsManager.getInstance().cacheToQueue(mRewardContainer.size(), this);
    }

    /**
     * bShowing blocks new requests until the close. Only an ExtendedAdsListener hears the
     * expansion, and it receives this instance.
     */
    private void dealWithAdOpened() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Opened, Ad Unit id = " + getCurrentAdID());
        bShowing = true;
        if (mAdsListener instanceof ExtendedAdsListener) {
            ((ExtendedAdsListener) mAdsListener).onAdsExpandedWithInfo(AdType.AdTypeRewardedAds, this);
        }
        AdsMsg.sendAdsEvent("ads_showed", getCurrentAdID());
    }

    private void dealWithAdClicked() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Clicked, Ad Unit id = " + getCurrentAdID());
        if (mAdsListener != null) {
            mAdsListener.onAdsClicked(AdType.AdTypeRewardedAds);
        }
        AdsMsg.sendAdsEvent("ads_clicked", getCurrentAdID());
    }

    /**
     * Only records the reward; nothing is sent until dealWithAdClosed. Unity calls this just
     * before it calls the close.
     */
    private void dealWithRewarded(String type, int amount) {
        bRewarded = true;
        mRewardType = type;
        mRewardAmount = amount;
    }

    /**
     * Both flags are cleared before preload("ads_closed"), which would otherwise cancel the
     * request as loaded or showing. The third argument to onRewarded is !bRewarded. A watched
     * AdMob video gives onRewarded(type, amount, false), and a skipped one gives onRewarded(unit
     * id, 0, true).
     */
    private void dealWithAdClosed() {
        TLog.i(TAG, "Ad_" + (getIndex() + 1) + " Dismissed, rewarded = " + bRewarded
                + ", Ad Unit id = " + getCurrentAdID());
        bLoaded = false;
        bShowing = false;
        if (mAdsListener != null) {
            mAdsListener.onRewarded(mRewardType, mRewardAmount, !bRewarded);
            mAdsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
        }
        preload("ads_closed");
    }

    //-----------------------------------------------
    public static class Builder {
        /**
         * The instance under construction; build() returns it.
         */
        private SingleReward P;

        /**
         * SingleReward keeps only the application context of the context passed here.
         */
        public Builder(Context context) {
            P = new SingleReward(context);
        }

        public Builder setAdListener(AdsListener adsListener) {
            P.setAdsListener(adsListener);
            return this;
        }

        /**
         * The vendor and ad unit id of a configured unit such as "ADMOB-unit".
         */
        public Builder setAdUnitEntry(AdUnitEntry entry) {
            P.setAdVendor(entry.getVendor());
            P.setAdUnitId(entry.getAdUnitId());
            return this;
        }

        public Builder setIndex(int index) {
            P.setIndex(index);
            return this;
        }

        public Builder setContainer(List<SingleReward> container) {
            P.setContainer(container);
            return this;
        }

        public SingleReward build() {
            return P;
        }
    }
}
