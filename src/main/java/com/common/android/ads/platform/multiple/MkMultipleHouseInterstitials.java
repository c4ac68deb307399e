/*
 * Keeps one shared instance that builds a SingleInterstitial for each house ad unit id and exposes
 * them to the base class as a single interstitial. The ids come from test settings, manifest
 * meta-data or remote config. preload schedules each unit's first load one second apart on a
 * main-looper handler, and once every unit has been asked to load it starts the house queue timer
 * in AdsManager. show picks the first loaded, unexpired unit in list order, and unit callbacks
 * update isAdsShowing and trigger reloads. Activity lifecycle callbacks pause all units when the
 * app goes to the background and resume the non-showing ones when a non-in-app activity resumes.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages multiple house interstitial ad units.
 */

public class MkMultipleHouseInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

    /**
     * Both getInstance overloads create this lazily, and onDestroy clears it so the next call
     * builds a fresh object.
     */
    private static MkMultipleHouseInterstitials instance;
    private static String TAG = "HouseLog";
    /**
     * Parsed entries, kept in step with mInterstitialAds: each entry added here gets one
     * SingleInterstitial appended there, and isAdUnitContained checks this list to drop duplicate
     * ids.
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<>();
    /**
     * Stops initIds from appending the same units again on repeated initInterstitial or preload
     * calls; also gates the resume logic in onActivityResumed.
     */
    private boolean bInited = false;
    /**
     * Units in configuration order; list position is show priority, with position 0 tried first.
     * onDestroy sets this to null.
     */
    private List<SingleInterstitial> mInterstitialAds = new ArrayList<>();
    /**
     * Counts handled initial-load messages; the queue timer starts when it equals the unit count.
     * It is not reset here, so a later preload round pushes it past the size and the equality
     * check does not match again.
     */
    private int mInitPreloadFinishedCounter = 0;

    /**
     * Registers for activity callbacks only when MkSDK already holds an Application; otherwise
     * pause and resume handling is not wired for this instance.
     */
    private MkMultipleHouseInterstitials() {
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Same registration as the no-argument constructor, but also passes the context to
     * BaseInterstitial.
     */
    private MkMultipleHouseInterstitials(Context context) {
        super(context);
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Not synchronized, unlike getInstance(). The context only matters on the call that creates
     * the instance; later calls ignore it and return the existing one.
     */
    @Deprecated
    public static MkMultipleHouseInterstitials getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleHouseInterstitials(context);
        }
        return instance;
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static MkMultipleHouseInterstitials getInstance() {
        if (instance == null) {
            synchronized (MkMultipleHouseInterstitials.class) {
                if (instance == null) {
                    instance = new MkMultipleHouseInterstitials();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the listener in the base class and pushes it to every unit already built; units built
     * later by initIds get the base class adsListener when they are constructed.
     */
    @Override
    public void setAdsListener(AdsListener listener) {
        super.setAdsListener(listener);
        if (isInterstitialArrayAviable()) {
            for (SingleInterstitial interstitial : mInterstitialAds) {
                interstitial.setAdsListener(listener);
            }
        }
    }

    /**
     * Returns the list position of the first loaded, unexpired unit, or 0 when none is ready or
     * the list is empty, so 0 is also the fallback.
     */
    private int getPriorityIndex() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial interstitial = mInterstitialAds.get(i);
                if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Reads a comma-separated id string. Test ads use the test info; otherwise the tablet or phone
     * meta-data value is used, replaced by the matching remote config value when that is
     * non-empty. Each trimmed, non-empty, unseen id becomes an AdUnitEntry plus a
     * SingleInterstitial appended to the list. Example: "a,,b,a" gives a unit for "a" with index 0
     * and a unit for "b" with index 2. The empty item and the repeated "a" are skipped.
     */
    private void initIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String adunits;
        if (AdsTools.isTestAds(context)) {
            adunits = AdsTools.getTestAdsInfo(context, "TestAds_House_Interstital");
        } else {
            String metaKey;

            if (AdsTools.isTablet(context)) {
                metaKey = "Pad House Interstitial";
            } else {
                metaKey = "Phone House Interstitial";
            }

            // Remote config ad units, when present, override the manifest meta-data
            AdsRemoteConfig adsRemoteConfig = AdsManager.getInstance().getRemoteConfig();
            adunits = AdsTools.getMetaData(context, metaKey);
            if (adsRemoteConfig != null) {
                String remoteConfigAdunits = null;
                if (AdsTools.isTablet(context)) {
                    remoteConfigAdunits = adsRemoteConfig.getPadHouseInterstitialIds();
                } else {
                    remoteConfigAdunits = adsRemoteConfig.getPhoneHouseInterstitialIds();
                }
                if (!TextUtils.isEmpty(remoteConfigAdunits)) {
                    adunits = remoteConfigAdunits;
                }
            }
        }
        String[] multiIds;

        // A null string leaves both lists empty, so isInterstitialArrayAviable stays false and
        // preload, show and isLoad do nothing.
        if (adunits != null) {
            multiIds = adunits.split(",");
            if (multiIds != null) {
                for (int i = 0; i < multiIds.length; i++) {
                    String item = multiIds[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + item);
                    if (!TextUtils.isEmpty(item) && mAdUnitIDs != null) {
                        if (!isAdUnitContained(item)) {
                            AdUnitEntry e = new AdUnitEntry(item);
                            mAdUnitIDs.add(e);
                            // setIndex receives the position in the split array, not in
                            // mInterstitialAds, so the two differ after a skipped item;
                            // getNextSingleInterstitialByVendor looks units up by this index. Each
                            // unit also gets the shared list through setContainer.
                            SingleInterstitial interstitial = new SingleInterstitial.Builder(context)
                                    .setAdListener(adsListener)
                                    .setMkCustomInterstitialListener(this)
                                    .setAdVendor(e.getVendor())
                                    .setAdID(e.getAdUnitId())
                                    .setIndex(i)
                                    .setContainer(mInterstitialAds)
                                    .setExtra(e.getExtra())
                                    .setType(SingleInterstitial.TYPE_HOUSE_ADS)
                                    .build();
                            mInterstitialAds.add(interstitial);

                        }
                    }
                }
            }
        }
    }

    /**
     * Empty ids count as contained so callers skip them. Other ids are compared through
     * AdUnitEntry.isSameUnit against every stored entry rather than by plain string equality.
     */
    private boolean isAdUnitContained(String adunit) {
        if (TextUtils.isEmpty(adunit)) {
            return true;
        }

        if (mAdUnitIDs != null) {
            AdUnitEntry entry = new AdUnitEntry(adunit);
            for (AdUnitEntry id : mAdUnitIDs) {
                if (entry.isSameUnit(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The handler is created once on the main looper, so the initial loads run on the main thread
     * whichever thread calls preload.
     */
    @Override
    public void initInterstitial() {
        if (!bInited) {
            initIds();
            bInited = true;
        }

        if (mReloadHandler == null) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Each message carries one unit, and the counter rises once per message
                        // handled. With n units the queue timer therefore starts when the last one
                        // is asked to load, about n-1 seconds after preload.
                        case 60101:
                            if (msg.obj instanceof SingleInterstitial) {
                                SingleInterstitial interstitial = (SingleInterstitial) msg.obj;
                                interstitial.preload("initiate");
                                mInitPreloadFinishedCounter++;
                                if (mInterstitialAds != null && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                                    //NOTE: All House Interstitials start to bind,we start queue timer
                                    TLog.d(TAG, "Start House Interstitial queue timer");
                                    AdsManager.getInstance().startQueueTimer(AdsManager.AD_HOUSE_INTERSITIAL);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Calls initInterstitial first so the units and handler exist. Unit i is scheduled i*1000 ms
     * later: with three units, loads start at 0, 1 and 2 seconds.
     */
    @Override
    public void preload() {
        initInterstitial();
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                Message msg = mReloadHandler.obtainMessage();
                msg.obj = mInterstitialAds.get(i);
                msg.what = 60101;
                mReloadHandler.sendMessageDelayed(msg, i * 1000);
            }
        }
    }

    /**
     * Returns the first unit in list order that is not loaded or is expired, skipping position
     * priorityIndex; returns null when every other unit is ready. A value of -1, as indexOf
     * returns for an unknown unit, skips nothing.
     */
    private SingleInterstitial getNextAdToLoad(int priorityIndex) {
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            SingleInterstitial nextAd = mInterstitialAds.get(i);
            if (!nextAd.isLoaded() || nextAd.isAdExpired()) {
                if (i != priorityIndex) {
                    return nextAd;
                }
            }
        }
        return null;
    }

    /**
     * Collects this vendor's units keyed by their index and looks for one that needs a load. It
     * starts after the current unit's index and wraps to the start, or scans from index 0 when the
     * current unit is null. Returns null when the vendor has no units, when the current unit is
     * its vendor's only one, or when all the others are ready.
     */
    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial currentInterstitial, int vendor) {
        if (!isInterstitialArrayAviable()) {
            return null;
        }
        Map<Integer, SingleInterstitial> mInterstitials = new HashMap<>();// <index,ad>
        int maxVendorIndex = -1;
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            SingleInterstitial interstitial = mInterstitialAds.get(i);
            if (interstitial != null && interstitial.getVendor() == vendor) {
                mInterstitials.put(i, interstitial);
                if (i > maxVendorIndex) {
                    maxVendorIndex = i;
                }
            }
        }

        if (mInterstitials.isEmpty()) {
            return null;
        }
        int currentInterstitialIndex;

        if (currentInterstitial == null) {
            for (int i = 0; i <= maxVendorIndex; i++) {
                SingleInterstitial interstitial = mInterstitials.get(i);
                if (interstitial != null && (!interstitial.isLoaded() || interstitial.isAdExpired())) {

                    return interstitial;
                }
            }
        } else {
            currentInterstitialIndex = currentInterstitial.getIndex();
            // Example: vendor units at indexes 0, 2 and 3 with current index 2 checks 3 first,
            // then 0. If the current index is above maxVendorIndex, neither branch runs and the
            // method returns null.
            if (currentInterstitialIndex < maxVendorIndex) {
                for (int i = currentInterstitialIndex + 1; i <= maxVendorIndex; i++) {
                    SingleInterstitial interstitial = mInterstitials.get(i);
                    if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                        return interstitial;
                    }
                }

                for (int i = 0; i < currentInterstitialIndex; i++) {
                    SingleInterstitial interstitial = mInterstitials.get(i);
                    if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                        return interstitial;
                    }
                }
            } else if (currentInterstitialIndex == maxVendorIndex) {
                // Only reached when the current unit holds the highest vendor index; the scan
                // below covers every lower index.
                if (mInterstitials.size() == 1) {
                    return null;
                }

                for (int i = 0; i < maxVendorIndex; i++) {
                    SingleInterstitial interstitial = mInterstitials.get(i);
                    if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                        return interstitial;
                    }
                }
            }

        }
        return null;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    /**
     * True when at least one unit is loaded and not expired; isPreloaded reports the same value.
     */
    @Override
    public boolean isLoad() {
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial interstitial = mInterstitialAds.get(i);
                if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true without showing anything while a show is in progress. Otherwise it shows the
     * first ready unit in list order and records its ad unit id. Units passed over that are loaded
     * but expired get a reload, and units after the chosen one are not checked. Example: for
     * [expired, ready, expired], unit 0 reloads, unit 1 shows and unit 2 is left alone.
     */
    @Override
    public boolean show() {
        if (isAdsShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist");
            return true;
        }

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial interstitial = mInterstitialAds.get(i);
                if (interstitial != null && interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    // Set before show() is called and cleared only by the opened-failed and closed
                    // callbacks.
                    isAdsShowing = true;
                    adId = interstitial.getAdUnitId();
                    boolean result = interstitial.show();
                    if (!result) {
                        AdsMsg.sendCallAdsShowEvent("loaded_failed");
                    } else {
                        AdsMsg.sendCallAdsShowEvent(null);
                    }

                    return result;
                } else {
                    // Reloads an expired unit so it can be ready for a later show call.
                    if (interstitial.isLoaded() && interstitial.isAdExpired()) {
                        interstitial.preload("Expired");
                    }
                }
            }
        }
        // Reached when no unit is ready or the list is empty.
        AdsMsg.sendCallAdsShowEvent("loaded_failed");
        return false;
    }

    @Override
    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    /**
     * Destroys every unit, sets the list to null, unregisters the lifecycle callbacks and clears
     * the shared instance. The next getInstance then builds a new object that must be initialized
     * and preloaded again.
     */
    @Override
    public void onDestroy() {
        if (mInterstitialAds != null) {
            for (SingleInterstitial interstitial : mInterstitialAds) {
                interstitial.destory();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    /**
     * Forwards the call to each unit in list order.
     */
    @Override
    public void recoveryRequests() {
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdLoaded(SingleInterstitial interstitial) {

    }

    /**
     * Keeps isAdsShowing true while a unit is on screen, which makes show() return early.
     */
    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitial) {
        isAdsShowing = true;
    }

    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial interstitial) {

    }

    /**
     * Clears the showing flag so show() can run again, then starts loading a different unit that
     * still needs one.
     */
    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
        isAdsShowing = false;
        adFailedEventTriggerNextPriorityLogic(interstitial);
    }

    /**
     * Clears the showing flag and reloads the unit that just closed so it can be shown again
     * later.
     */
    @Override
    public void onInterstitialAdClosed(SingleInterstitial interstitial) {
        isAdsShowing = false;
        adCloseEventTriggerNextPriorityLogic(interstitial);
    }

    @Override
    public synchronized void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String message) {
    }

    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial interstitial) {
        if (isInterstitialArrayAviable() && interstitial != null) {
            TLog.i(TAG, "Ad_" + (interstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
            interstitial.preload("ads_closed");
        }
    }

    /**
     * The log and the preload reason use getIndex()+1, the one-based position in the id string.
     */
    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial interstitial) {
        if (isInterstitialArrayAviable() && interstitial != null) {
            // On an open failure the next ad to load is the first unloaded or expired one in list
            // order, skipping the failed ad's list position.
            SingleInterstitial interstitialToLoad = getNextAdToLoad(mInterstitialAds.indexOf(interstitial));
            // Repeats the readiness test getNextAdToLoad already applied, so preload only runs for
            // a unit that still needs a load.
            if (interstitialToLoad != null && (!interstitialToLoad.isLoaded() || interstitialToLoad.isAdExpired())) {
                TLog.d(TAG,"Ad_" + (interstitial.getIndex()+1) + " *Failed*,trigger to request Ad_" + (interstitialToLoad.getIndex()+1));
                interstitialToLoad.preload("show time out, request next ad_" + (interstitialToLoad.getIndex()+1));
            }
        }
    }

    /**
     * False before initIds adds units, when no ids are configured, and after onDestroy sets the
     * list to null.
     */
    private boolean isInterstitialArrayAviable() {
        if (mInterstitialAds != null && !mInterstitialAds.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Ignores resumes that CustomActivityManager reports as coming from an in-app activity, and
     * does nothing before initInterstitial has run. A unit currently on screen is not resumed.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(activity) && bInited) {
            TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
            for (SingleInterstitial ad : mInterstitialAds) {
                if (!ad.isShowing()) {
                    ad.resume();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * Pauses every unit only when CustomActivityManager reports the whole app in the background,
     * not on every stopped activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (CustomActivityManager.getInstance().isAppBackground()) {
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (SingleInterstitial ad : mInterstitialAds) {
                ad.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
