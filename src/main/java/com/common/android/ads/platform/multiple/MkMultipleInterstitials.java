/*
 * Combines several configured interstitial ad units into one interstitial that shows the first
 * ready unit in configuration order. initInterstitial reads a comma-separated id list from test
 * info, app meta-data or remote config and wraps each unique id in a SingleInterstitial. preload
 * then asks a main-looper handler to load the units one second apart. Callbacks from the units
 * feed back in: a closed ad reloads itself and a failed show loads another unit. As an activity
 * lifecycle listener it pauses every unit when the app goes to the background and resumes the ones
 * not showing when the app itself returns. The singleton instance, the unit list and the
 * isAdsShowing flag are shared by all of these paths, and onDestroy clears the list and the
 * singleton.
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
 * A singleton that listens to both the per-unit callbacks of its SingleInterstitial wrappers and
 * the application's activity lifecycle.
 */
public class MkMultipleInterstitials extends BaseInterstitial implements MkInnerInterstitialListener, Application.ActivityLifecycleCallbacks {

    private static String TAG = "InterstitialLog";
    /**
     * Created lazily by either getInstance method; onDestroy sets it back to null so the next
     * getInstance call builds a fresh object.
     */
    private static MkMultipleInterstitials instance = null;

    /**
     * Ad unit IDs set in configuration
     */
    private List<AdUnitEntry> mAdUnitIDs = new ArrayList<AdUnitEntry>();

    /**
     * Wrapped interstitial ads, one for each ad unit
     */
    private List<SingleInterstitial> mInterstitialAds = new ArrayList<SingleInterstitial>();

    /**
     * Set after the first initIds call so the id list is parsed only once; onActivityResumed also
     * checks it before touching the units.
     */
    private boolean bInited = false;

    /**
     * It's an indicator of ads initialization completion.
     */
    private int mInitPreloadFinishedCounter = 0;

    /**
     * Registers for activity lifecycle callbacks only when the SDK already holds an Application;
     * otherwise the pause/resume handling below never runs for this instance.
     */
    private MkMultipleInterstitials() {
        super();
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Same registration as the no-argument constructor, but the context is handed to the base
     * class.
     */
    private MkMultipleInterstitials(Context context) {
        super(context);
        if (MkSDK.getInstance().getApplication() != null) {
            MkSDK.getInstance().getApplication().registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * @deprecated Recommend calling {@link #getInstance()}
     */
    @Deprecated
    public static MkMultipleInterstitials getInstance(Context context) {
        // Shares the instance field with getInstance(), so whichever is called first decides which
        // constructor builds the singleton.
        if(instance == null)
            instance = new MkMultipleInterstitials(context);
        return instance;
    }

    public static MkMultipleInterstitials getInstance() {

        // Double-checked creation: the second null test inside the lock keeps two threads that
        // both saw null from each creating an instance.
        if(instance == null) {
            synchronized (MkMultipleInterstitials.class) {
                if(instance == null) {
                    instance = new MkMultipleInterstitials();
                }
            }
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
        // Stores the listener in the base class and pushes it to units already built; units built
        // later get it from the builder in initIds.
        super.setAdsListener(adsListener);
        if (isInterstitialArrayAviable()) {
            for (SingleInterstitial singleInterstitial : mInterstitialAds) {
                singleInterstitial.setAdsListener(adsListener);
            }
        }
    }

    /**
     * Find the old ads with the highest priority (according to the ID sequence in configuration)
     * Try to show the old ads firstly
     * @return index of the first loaded, unexpired ad, or 0 if there is none
     */
    private int getPriorityIndex() {
        int index = 0;
        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); ++i) {
                SingleInterstitial interstitial = mInterstitialAds.get(i);
                // Example: with units [not loaded, loaded and fresh, loaded and fresh] the result
                // is 1; when none is ready the result is 0, the same as when unit 0 is ready.
                if (interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    private void initIds() {
        // All units are built with the application context, not an activity.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        boolean isTestAds = AdsTools.isTestAds(context);
        // In test mode ids come only from the test info under this key; otherwise the meta-data
        // key depends on whether the device is a tablet.
        String MetaName = "TestAds_Interstital";
        String MetaValue = null;
        if (isTestAds) {
            MetaValue = AdsTools.getTestAdsInfo(context, MetaName);
        } else {
            MetaName = AdsTools.isTablet(context) ? "Pad Interstitial" : "Phone Interstitial";
            AdsRemoteConfig config = AdsManager.getInstance().getRemoteConfig();
            MetaValue = AdsTools.getMetaData(context, MetaName);
            // Non-empty ids from the remote config override the meta-data ones
            if (config != null) {
                String serverPara;
                if (AdsTools.isTablet(context)) {
                    serverPara = config.getPadInterstitialIds();
                } else {
                    serverPara = config.getPhoneInterstitialIds();
                }
                if (!TextUtils.isEmpty(serverPara)) {
                    MetaValue = serverPara;
                }
            }
        }
        // The value is a comma-separated id list. For example, " FAN-a, ,FAN-b,FAN-a" yields the units
        // FAN-a and FAN-b: blank entries and repeated ids are dropped after trimming.
        if (null != MetaValue) {
            String[] unitIds = MetaValue.split(",");
            if (unitIds != null) {
                for (int i = 0; i < unitIds.length; ++i) {
                    // The index i counts every raw entry, blank and duplicate ones included, so in
                    // the example above FAN-b gets index 2 although it is the second unit in the
                    // list.
                    String adUnitID = unitIds[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + adUnitID);
                    // Add exist check, avoiding initiating twice by mistake
                    if (!TextUtils.isEmpty(adUnitID) && mAdUnitIDs != null && !isAdUnitContained(adUnitID)) {
                        AdUnitEntry entry = new AdUnitEntry(adUnitID);
                        mAdUnitIDs.add(entry);
                        // Each unit receives this object as its callback target and a reference to
                        // the shared unit list.
                        SingleInterstitial singleInterstitial = new SingleInterstitial.Builder(context)
                                .setAdListener(adsListener)
                                .setMkCustomInterstitialListener(this)
                                .setAdVendor(entry.getVendor()).setAdID(entry.getAdUnitId()).setIndex(i).setExtra(entry.getExtra())
                                .setContainer(mInterstitialAds).build();
                        mInterstitialAds.add(singleInterstitial);
                    }
                }
            }
        }
    }

    /**
     * check adUnitEntry exist, may be duplicate ad unit id.
     *
     * @param adUnitId adUnitId
     * @return return TRUE means that the new adUnit duplicates with the exist ones, the adUnit should not be added.
     */
    private boolean isAdUnitContained(String adUnitId) {

        // An empty id counts as already present, so it is never added.
        if (TextUtils.isEmpty(adUnitId)) {
            return true;
        }

        if (mAdUnitIDs != null) {
            // Duplicates are decided by AdUnitEntry.isSameUnit on a temporary entry built from the
            // raw id, not by plain string equality.
            AdUnitEntry entry = new AdUnitEntry(adUnitId);
            for (AdUnitEntry id : mAdUnitIDs) {
                if (entry.isSameUnit(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void initInterstitial() {
        // Only the first call parses ids; later calls skip initIds but still make sure the reload
        // handler exists.
        if (bInited) {
            // Already initiated
        } else {
            initIds();
            bInited = true;
        }

        // The handler is created once on the main looper; a message with what 60101 carries the
        // SingleInterstitial to preload.
        if (null == mReloadHandler) {
            mReloadHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == 60101) {
                        Object obj = msg.obj;
                        if (obj instanceof SingleInterstitial) {
                            SingleInterstitial singleInterstitial = (SingleInterstitial) obj;
                            if (singleInterstitial != null) {
                                singleInterstitial.preload("initiate");

                                // The counter only grows, so the queue timer starts when it first
                                // reaches the unit count; a second preload round pushes it past
                                // the count and the timer is not started again.
                                ++mInitPreloadFinishedCounter;
                            }

                            // Once every ad has been asked to preload, start the queue timer.
                            if (null != mInterstitialAds && mInitPreloadFinishedCounter == mInterstitialAds.size()) {
                                TLog.d(TAG, "Start Interstitial queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.AD_INTERSTITIAL);
                            }
                        }
                    }
                }
            };
        }
    }

    @Override
    public void preload() {
        // Guarantees the ids are parsed and the handler exists before messages are posted to it.
        initInterstitial();

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                // Unit i is posted with a delay of i * 1000 ms; with three units they preload at 0
                // s, 1 s and 2 s, and the last one reaching the handler starts the queue timer.
                Message message = mReloadHandler.obtainMessage();
                message.obj = mInterstitialAds.get(i);
                message.what = 60101;
                // Stagger the loading calls, one second apart
                mReloadHandler.sendMessageDelayed(message, i * 1000);
            }
        }
    }

    /**
     * Returns the first unit in list order that is not loaded or is expired, skipping the list
     * position skipIndex; returns null if no other unit needs loading. Example: with [loaded,
     * failed, not loaded] and skipIndex 1, the result is position 2.
     */
    private SingleInterstitial getNextAdToLoad(int skipIndex) {
        SingleInterstitial adsToLoad = null;
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            SingleInterstitial singleInterstitial = mInterstitialAds.get(i);
            if (!singleInterstitial.isLoaded() || singleInterstitial.isAdExpired()) {
                if (i != skipIndex) {
                    adsToLoad = singleInterstitial;
                    break;
                }
            }
        }
        return adsToLoad;
    }

    /**
     * Picks the next unit of one vendor that needs loading, searching round-robin from the current
     * unit; returns null when the list is empty or the vendor has no units.
     */
    private SingleInterstitial getNextSingleInterstitialByVendor(SingleInterstitial currentSingleInterstitial, int vendor) {
        if (!isInterstitialArrayAviable()) return null;

        Map<Integer, SingleInterstitial> mapInterstitialByVendor = new HashMap<>();
        int lastIndex = -1;
        // Units of the vendor are keyed by list position, and lastIndex ends up as the highest
        // such position.
        for (int index = 0; index < mInterstitialAds.size(); index++) {
            SingleInterstitial singleInterstitial = mInterstitialAds.get(index);
            if (singleInterstitial != null && singleInterstitial.getVendor() == vendor) {
                mapInterstitialByVendor.put(index, singleInterstitial);
                if (index > lastIndex) {
                    lastIndex = index;
                }
            }
        }

        if (mapInterstitialByVendor.isEmpty()) {
            return null;
        }

        SingleInterstitial nextSingleInterstitialByVendor = null;
        // Without a current unit the search runs from position 0 up to lastIndex and takes the
        // first unit that is not loaded or is expired.
        if (currentSingleInterstitial == null) {
            // current single interstitial is null, so just return if ad had load failed
            for (int next = 0; next <= lastIndex; next++) {
                SingleInterstitial interstitial = mapInterstitialByVendor.get(next);
                if (interstitial != null && (!interstitial.isLoaded() || interstitial.isAdExpired())) {
                    nextSingleInterstitialByVendor = interstitial;
                    break;
                }
            }
        } else {
            // The current unit's own index is compared with list positions. The search runs
            // forward to lastIndex first, then wraps to the positions before it. Example: with
            // vendor units at 0, 2 and 3, current index 2 and unit 3 loaded, the search wraps and
            // returns unit 0 if it still needs loading.
            int currentIndex = currentSingleInterstitial.getIndex();
            if (currentIndex < lastIndex) {
                for (int next = currentIndex + 1; next <= lastIndex; next++) {
                    SingleInterstitial interstitial = mapInterstitialByVendor.get(next);
                    if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                        nextSingleInterstitialByVendor = interstitial;
                        break;
                    }
                }
                if (nextSingleInterstitialByVendor == null) {
                    for (int next = 0; next < currentIndex; next++) {
                        SingleInterstitial interstitial = mapInterstitialByVendor.get(next);
                        if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                            nextSingleInterstitialByVendor = interstitial;
                            break;
                        }
                    }
                }
            } else if (currentIndex == lastIndex) {
                if (mapInterstitialByVendor.size() == 1) {
                    // only one ad unit id, NOT need load with next ad unit id
                    return null;
                }
                // 当前广告单元id 是对应平台最后一个广告单元id，则从第一个广告单元id开始加载
                for (int next = 0; next < lastIndex; next++) {
                    SingleInterstitial interstitial = mapInterstitialByVendor.get(next);
                    if (interstitial != null && (interstitial.isAdExpired() || !interstitial.isLoaded())) {
                        nextSingleInterstitialByVendor = interstitial;
                        break;
                    }
                }
            }
        }

        return nextSingleInterstitialByVendor;
    }

    @Override
    public boolean isPreloaded() {
        // Delegates to isLoad, so it reports ready when any unit is loaded and not expired.
        return isLoad();
    }

    @Override
    public boolean isLoad() {
        // Stops at the first unit that is loaded and not expired; false when the list is empty or
        // destroyed.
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

    @Override
    public boolean show() {
        // If ads are showing, only send the show ads event
        if (isAdsShowing) {
            AdsMsg.sendCallAdsShowEvent("show_exist");
            return true;
        }

        if (isInterstitialArrayAviable()) {
            for (int i = 0; i < mInterstitialAds.size(); i++) {
                SingleInterstitial interstitial = mInterstitialAds.get(i);
                // Units are tried in list order and the first ready one wins. A loaded but expired
                // unit before it is asked to reload and the loop moves on, while units after the
                // winner are not examined.
                if (interstitial != null && interstitial.isLoaded() && !interstitial.isAdExpired()) {
                    // The flag is set before the unit's own show call, so another show call
                    // meanwhile only sends the show_exist event; the opened, failed and closed
                    // callbacks adjust it later.
                    isAdsShowing = true;
                    adId = interstitial.getAdUnitId();
                    boolean showResult = interstitial.show();
                    if (!showResult) {
                        AdsMsg.sendCallAdsShowEvent("loaded_failed");
                    } else {
                        AdsMsg.sendCallAdsShowEvent(null);
                    }
                    return showResult;
                } else if (interstitial.isLoaded() && interstitial.isAdExpired()) {
                    // Ads time out, reload it
                    interstitial.preload("Expired");
                }
            }
        }
        // Reached when the list is empty or no unit is both loaded and unexpired.
        AdsMsg.sendCallAdsShowEvent("loaded_failed");
        return false;
    }

    @Override
    public void setAutoShow(boolean isAutoShow) {
        this.isAutoShow = isAutoShow;
    }

    @Override
    public boolean isAutoShow() {
        return this.isAutoShow;
    }

    @Override
    public void onDestroy() {
        // Destroys each unit and drops the list, after which isInterstitialArrayAviable returns
        // false and the checked paths do nothing.
        if (mInterstitialAds != null) {
            for (SingleInterstitial singleInterstitial : mInterstitialAds) {
                singleInterstitial.destory();
            }
            mInterstitialAds.clear();
            mInterstitialAds = null;
        }

        if (MkSDK.getInstance().getApplication() != null) {
            // Undoes the constructor's lifecycle registration before the singleton is cleared.
            MkSDK.getInstance().getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        instance = null;
    }

    @Override
    public void recoveryRequests() {
        // Forwards to each unit in list order.
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.recoveryRequests();
        }
    }

    @Override
    public void interruptRequests() {
        // Forwards to each unit in list order.
        for (SingleInterstitial interstitial : mInterstitialAds) {
            interstitial.interruptRequests();
        }
    }

    @Override
    public void onInterstitialAdLoaded(SingleInterstitial interstitial) {

    }

    @Override
    public void onInterstitialAdOpened(SingleInterstitial interstitial) {
        // Keeps the flag true once a unit actually opens, matching what show set.
        isAdsShowing = true;
    }

    @Override
    public void onInterstitialAdOpenedFailed(SingleInterstitial interstitial) {
        // Clears the flag so the next show call tries the units again, then starts loading another
        // unit in place of the failed one.
        isAdsShowing = false;
        adFailedEventTriggerNextPriorityLogic(interstitial);
    }

    @Override
    public void onInterstitialAdClosed(SingleInterstitial interstitial) {
        // Clears the flag, then reloads the closed unit.
        isAdsShowing = false;
        adCloseEventTriggerNextPriorityLogic(interstitial);
    }

    @Override
    synchronized public void onInterstitialAdFailedToLoad(SingleInterstitial interstitial, String loadFailedReason) {

    }

    @Override
    public void onInterstitialAdLeftApplication(SingleInterstitial interstitial) {

    }

    /**
     * The closed unit is reloaded at once with reason ads_closed, so that slot can become ready
     * again for a later show.
     */
    private void adCloseEventTriggerNextPriorityLogic(SingleInterstitial interstitial) {
        if (isInterstitialArrayAviable() && interstitial != null) {
            TLog.i(TAG, "Ad_" + (interstitial.getIndex() + 1) + " *Closed*,trigger to request itself one more time right now!");
            interstitial.preload("ads_closed");
        }
    }

    /**
     * Asks getNextAdToLoad for the first other unit still needing a load and preloads it; nothing
     * happens when every other unit is already loaded and fresh.
     */
    private void adFailedEventTriggerNextPriorityLogic(SingleInterstitial interstitial) {
        if (isInterstitialArrayAviable() && interstitial != null) {
            // Passes the unit's list position (its own index also counts blank ids) so the failed
            // unit is skipped when choosing what to load next.
            SingleInterstitial nextSingleInterstitial = getNextAdToLoad(mInterstitialAds.indexOf(interstitial));
            if (nextSingleInterstitial != null && (!nextSingleInterstitial.isLoaded() || nextSingleInterstitial.isAdExpired())) {
                TLog.d(TAG, "Ad_" + (interstitial.getIndex() + 1) + " *Failed*,trigger to request Ad_" + (nextSingleInterstitial.getIndex() + 1));
                // reload next priority ad
                nextSingleInterstitial.preload("show time out, request next ad_" + (nextSingleInterstitial.getIndex() + 1));
            }
        }
    }

    /**
     * False both when no id was configured and after onDestroy has set the list to null.
     */
    private boolean isInterstitialArrayAviable() {
        return mInterstitialAds != null && !mInterstitialAds.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * When the app itself comes back to the foreground, resume every ad that is not showing.
     * @param activity the resumed activity
     */
    @Override
    public void onActivityResumed(Activity activity) {
        CustomActivityManager manager = CustomActivityManager.getInstance();

        // Units are resumed only when the manager reports the resume did not come from an in-app
        // activity, and only after initialization.
        if (!manager.resumeFromInAppActivity(activity)) {
            // Native APP resumed, so resume all ads
            if (bInited) {
                TLog.d(TAG, "Native App Resumed,resume all interstitial ads");
                for (SingleInterstitial interstitial : mInterstitialAds) {
                    // A unit that is currently showing is left as it is.
                    if (!interstitial.isShowing()) {
                        interstitial.resume();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Units are paused only when the manager reports the whole app in the background, not on
        // every activity stop.
        if (CustomActivityManager.getInstance().isAppBackground()) {
            // When the Native APP goes to background, pause all ads
            TLog.d(TAG, "App Paused,pause all interstitial ads");
            for (SingleInterstitial interstitial : mInterstitialAds) {
                interstitial.pause();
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
