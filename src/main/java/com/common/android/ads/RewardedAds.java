/*
 * Keeps one SingleReward per distinct ad unit, read on the first preload from the test-ads info or
 * from the phone or tablet meta-data. preload posts one message per reward to a main-looper
 * handler, spaced one second apart, and each message starts that reward's load. show walks the
 * list in order. The listener is kept so rewards built later receive it, and it is pushed to those
 * already built. onDestroy cancels pending messages, destroys every reward and drops the
 * singleton.
 */
package com.common.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.multiple.AdUnitEntry;
import com.common.android.ads.platform.multiple.SingleReward;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewarded kind as AdsManager drives it: one SingleReward per ad unit of the meta-data
 * "Phone Rewarded" / "Pad Rewarded" (test ads: "TestAds_Rewarded"), in configuration order. show()
 * shows the first loaded one.
 */
public class RewardedAds {
    private static final String TAG = "RewardedLog";
    /**
     * Marks this handler's preload messages; onDestroy clears all of them regardless, via
     * removeCallbacksAndMessages(null).
     */
    private static final int MSG_INIT_PRELOAD = 60201;
    private static RewardedAds instance;

    private List<SingleReward> mRewards = new ArrayList<>();
    private AdsListener mAdsListener;
    private boolean isDebug = false;
    private boolean bInited = false;
    /**
     * Set even when no units were found, so later preload calls never read the meta-data again for
     * this instance.
     */
    private boolean bIdsInited = false;
    private Handler mHandler;

    private RewardedAds() {
    }

    public static RewardedAds getInstance() {
        if (instance == null) {
            synchronized (RewardedAds.class) {
                if (instance == null) {
                    instance = new RewardedAds();
                }
            }
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }

    public void setInited(boolean inited) {
        bInited = inited;
    }

    public boolean isInited() {
        return bInited;
    }

    public void setAdsListener(AdsListener listener) {
        mAdsListener = listener;
        // Each reward got the listener by value at build time, so changing the field alone would
        // not reach rewards already built.
        for (SingleReward reward : mRewards) {
            reward.setAdsListener(listener);
        }
    }

    /**
     * Comma-separated units; blank and repeated entries are skipped, and each reward keeps its
     * position in the list as its index.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String ids;
        if (AdsTools.isTestAds(context)) {
            ids = AdsTools.getTestAdsInfo(context, "TestAds_Rewarded");
        } else {
            ids = AdsTools.getMetaData(context, AdsTools.isTablet(context) ? BaseInterstitial.REWARD_TABLET : BaseInterstitial.REWARD_PHONE);
        }
        // With no configured units the list stays empty; preload then posts nothing and show
        // returns false.
        if (ids == null) {
            return;
        }
        List<String> added = new ArrayList<>();
        // The index is the raw split position, so skipped entries leave gaps: "a,,b,a" gives a at
        // index 0 and b at index 2, and the second a is dropped. Java's split also drops trailing
        // empty strings.
        String[] units = ids.split(",");
        for (int i = 0; i < units.length; i++) {
            String unit = units[i].trim();
            TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + unit);
            if (!TextUtils.isEmpty(unit) && !added.contains(unit)) {
                added.add(unit);
                mRewards.add(new SingleReward.Builder(context)
                        .setAdListener(mAdsListener)
                        .setAdUnitEntry(new AdUnitEntry(unit))
                        .setIndex(i)
                        .setContainer(mRewards)
                        .build());
            }
        }
    }

    /**
     * The first call reads the units; each call asks every reward to load, one second apart.
     */
    public void preload() {
        if (!bIdsInited) {
            initIds();
            bIdsInited = true;
        }
        if (mHandler == null) {
            // Bound to the main looper, so handleMessage, and with it every reward's preload, runs
            // on the main thread whatever thread calls preload.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with this code but some other obj are ignored.
                    if (msg.what == MSG_INIT_PRELOAD && msg.obj instanceof SingleReward) {
                        ((SingleReward) msg.obj).preload("initiate");
                    }
                }
            };
        }
        for (int i = 0; i < mRewards.size(); i++) {
            Message msg = mHandler.obtainMessage(MSG_INIT_PRELOAD, mRewards.get(i));
            // Loads start at i * 1000 ms, so three rewards start at 0, 1000 and 2000 ms. Earlier
            // pending messages are not removed, so each call adds a full new batch.
            mHandler.sendMessageDelayed(msg, i * 1000);
        }
    }

    /**
     * Shows the first loaded reward; false when none is loaded.
     */
    public boolean show() {
        for (SingleReward reward : mRewards) {
            if (reward.isLoaded()) {
                if (isDebug) {
                    // The index is 0-based, hence the + 1. For "a,,b", b logs as Ad_3 because of
                    // the gap.
                    TLog.i(TAG, "JavaLog show Ad_" + (reward.getIndex() + 1));
                }
                // Returns that reward's own result; if it reports false, the later loaded rewards
                // are not tried.
                return reward.show();
            }
        }
        return false;
    }

    public void interruptRequests() {
        for (SingleReward reward : mRewards) {
            reward.interruptRequests();
        }
    }

    public void recoveryRequests() {
        for (SingleReward reward : mRewards) {
            reward.recoveryRequests();
        }
    }

    public static void onDestroy() {
        if (instance != null) {
            if (instance.mHandler != null) {
                // Cancelling first keeps a delayed preload message from reaching a reward after it
                // has been destroyed.
                instance.mHandler.removeCallbacksAndMessages(null);
            }
            for (SingleReward reward : instance.mRewards) {
                reward.destory();
            }
            instance.mRewards.clear();
            // The next getInstance starts with bIdsInited false, so the units are read again on
            // its first preload.
            instance = null;
        }
    }
}
