/*
 * Rotates several banner ad units inside one shared parent view, showing a loaded banner at the
 * top and turning to the next at a fixed interval. preload reads comma-separated unit ids and
 * builds one SingleBanner per id, all sharing the parent view and the banner list. It then posts
 * staggered load messages to a main-looper handler, which starts the banner queue timer once its
 * count of handled loads reaches the list size. show attaches the parent through
 * ShowBannersRunnable, which calls startCheckTurns; that shows a first banner and arms a one-shot
 * Timer whose turn message shows the next banner and calls startCheckTurns again. A click marks
 * the banner unloaded and sets a flag, so the next load or resume shows an ad at once.
 */
package com.common.android.ads.platform.multiple;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.ads.view.AdViewParent;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.CustomActivityManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MkMultipleBanners extends BaseBanner implements BaseBanner.BannerViewLifecycleCallback, MkInnerBannerListener {
    
    /**
     * Default turn interval in seconds; it is multiplied by 1000 wherever a millisecond delay is
     * needed.
     */
    private static final int TURN_INTERVAL = 15;
    

    /**
     * Seconds between turns, taken from remote config, from setRefreshInterval as milliseconds
     * divided by 1000, or from the default.
     */
    private int mTurnInterval = TURN_INTERVAL;
    
    /**
     * Single parent view handed to every SingleBanner; ShowBannersRunnable attaches it to the
     * activity content view.
     */
    AdViewParent mAdviewsParent;
    
    /**
     * The same list is passed to each SingleBanner through setContainer, so the banners and this
     * class see one shared list.
     */
    List<SingleBanner> mContainer = new ArrayList<SingleBanner>();
    
    /**
     * Null when no turn is armed; ShowBannersRunnable checks this to decide whether to restart the
     * turn cycle.
     */
    Timer mCheckTurnTimer;
    private Handler mHandler;
    /**
     * Index of the banner last shown at the top; while it is negative, startCheckTurns picks a
     * first banner itself.
     */
    private int mLastBannerIndex = -1;
    
    /**
     * Seconds added on each turn; zero means no turn has fired since creation or since
     * interruptRequests reset it.
     */
    private long mTimeCounter = 0;
    
    /**
     * Cleared by destory, so the next getInstance builds a fresh manager.
     */
    private static MkMultipleBanners instance;
    
    static String TAG = "BannerLog";
    
    /**
     * Both constructors create the parent view and handler before registering themselves as the
     * view lifecycle callback.
     */
    protected MkMultipleBanners() {
        super();
        
        initBanner();
        
        this.setBannerViewLifecycleCallback(this);
    }

    protected MkMultipleBanners(Context context) {
        super(context);

        initBanner();

        this.setBannerViewLifecycleCallback(this);
    }
    
    public static MkMultipleBanners getInstance() {
        if (instance == null) {
            synchronized (MkMultipleBanners.class) {
                if (instance == null) {
                    instance = new MkMultipleBanners();
                }
            }
        }
        return instance;
    }
    
    @Deprecated
    public static MkMultipleBanners getInstance(Context context) {
        if (instance == null) {
            instance = new MkMultipleBanners(context);
        }
        return instance;
    }

    /**
     * If the tablet size cannot be read, this returns without creating the parent, leaving
     * mAdviewsParent null, so startCheckTurns and showAdAtTop then return early. Only the height
     * is applied; the width is always full parent.
     */
    private void creatAdsViewParent() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        
        int bannerWidth = 0, bannerHeight = 0;
        if (AdsTools.isTablet(context)) {
            int[] size = AdsTools.getAdjustBannerSize4Tablet(context);
            if (size != null) {
                bannerWidth = size[0];
                bannerHeight = size[1];
            } else {
                TLog.e(TAG, "Get banner size for tablet wrong!!!!!");
                return;
            }
        } else {
            bannerWidth = 320;
            bannerHeight = 50;
        }
        
        // Example: on a phone the 50 dp height is converted to pixels for the current screen
        // density.
        int height = (int) AdsTools.convertDpToPixel(bannerHeight);
        
        mAdviewsParent = new AdViewParent(context);
        adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        
        mAdviewsParent.setLayoutParams(adViewLayoutParams);
        mAdviewsParent.setBackgroundColor(0xFF000000);
        mAdviewsParent.setVisibility(View.GONE);
    }
    
    private int getAdsCount() {
        return mContainer.size();
    }
    
    /**
     * Each non-empty trimmed id becomes a SingleBanner whose index is its position in the split
     * array, so an empty entry leaves a gap: "a,,b" gives indexes 0 and 2.
     */
    private void initBannerIds() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String ids = null;
        
        if (AdsTools.isTestAds(context)) {
            ids = AdsTools.getTestAdsInfo(context, "TestAds_Banner");
        } else {
            String bannerKey = null;
            
            bannerKey = "Phone Banner";
            if (AdsTools.isTablet(context)) {
                bannerKey = "Pad Banner";
            }
            
            AdsRemoteConfig config = AdsManager.getInstance().getRemoteConfig();
            // Meta-data ids are the fallback; remote ids replace them just below.
            ids = AdsTools.getMetaData(context, bannerKey);
            if (config != null) {
                String configIds;
                if (AdsTools.isTablet(context)) {
                    configIds = config.getPadBannerIds();
                } else {
                    configIds = config.getPhoneBannerIds();
                }
                // Remote ids replace the meta-data ids only when present
                if (!TextUtils.isEmpty(configIds)) {
                    ids = configIds;
                }
            }
            
            // The interval comes from remote config only outside test mode; in test mode the
            // current value is kept.
            if (config != null) {
                mTurnInterval = config.getBannerRefreshTimer();
            } else {
                mTurnInterval = TURN_INTERVAL;
            }
        }
        
        if (ids != null) {
            String[] unitids = ids.split(",");


            if (unitids != null) {
                for (int i = 0; i < unitids.length; i++) {
                    String unitId = unitids[i].trim();
                    TLog.d(TAG, "Initiate: Ad unit[" + i + "] = " + unitId);
                    
                    if (!TextUtils.isEmpty(unitId)) {
                        AdUnitEntry adUnitEntry = new AdUnitEntry(unitId);
                        SingleBanner bannerAds = new SingleBanner.Builder(context)
                            .setManager(this)
                            .setMkInnerBannerListener(this)
                            .setAdListener(adsListener)
                            .setAdVendor(adUnitEntry.getVendor())
                            .setAdUnitId(adUnitEntry.getAdUnitId())
                            .setContainer(mContainer)
                            .setAdViewParent(mAdviewsParent)
                            .setReloadInterval(mTurnInterval * 1000)
                            .setIndex(i)
                            .build();

                        // contains uses SingleBanner equality, so an equal banner already in the
                        // list is not added twice.
                        if (mContainer != null && !mContainer.contains(bannerAds)) {
                            mContainer.add(bannerAds);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void setAdsListener(AdsListener listener) {
        // Existing banners get the new listener here; banners built later get adsListener through
        // the builder.
        super.setAdsListener(listener);

        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner ads : mContainer) {
                ads.setAdsListener(listener);
            }
        }
    }
    
    /**
     * The game's interval (ms) sets the turn and how long each banner stays before it reloads.
     */
    @Override
    public void setRefreshInterval(int interval) {
        super.setRefreshInterval(interval);
        // Example: 30000 ms gives 30-second turns, and each banner reloads every 30000 ms; values
        // below 1000 give a turn interval of 0.
        mTurnInterval = interval / 1000;
        for (SingleBanner banner : mContainer) {
            banner.setReloadInterval(interval);
        }
    }

    @Override
    protected void initBanner() {
        if (mAdviewsParent == null) {
            creatAdsViewParent();
        }
        
        initHandler();
    }
    
    @Override
    public boolean isLoad() {
        // Any banner that is loaded and not expired counts; otherwise the base class decides.
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                if (banner.isLoad() && !banner.isAdExpired()) {
                    return true;
                }
            }
        }
        return super.isLoad();
    }
    
    @Override
    public void preload() {
        // Ids are read only once; later calls only post the load messages again.
        if (!bInited) {
            initBannerIds();
            bInited = true;
        }
        
        BaseApplication.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mContainer == null || mContainer.isEmpty()) {
                    return;
                }

                // Stagger the initial loads one second apart
                for (int i = 0; i < mContainer.size(); i++) {
                    Message msg = mHandler.obtainMessage();
                    msg.obj = mContainer.get(i);
                    msg.what = 60005;
                    // Example: with three banners, loads are posted at 0, 1 and 2 seconds.
                    mHandler.sendMessageDelayed(msg, i * 1000);
                }
            }});
    }

    @Override
    public void show() {
        synchronized (this) {
            ShowBannersRunnable task = new ShowBannersRunnable(this);
            BaseApplication.runOnUiThread(task);
        }
    }

    @Override
    public void destory() {
        // Timer first, then the view is removed on the UI thread, banners destroyed, pending
        // handler messages dropped and the singleton cleared.
        cancelTurnsTimer();
        
        remove();
        
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.destory();
            }
            mContainer.clear();
        }
        
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        instance = null;
    }
    
    @Override
    public void remove() {
        if (isDebug) {
            TLog.i(TAG, "JavaLog remove Banner Ads.");
        }
        synchronized (this) {
            // Acts only while the parent is attached to a view; otherwise there is nothing to
            // remove.
            if (mAdviewsParent != null && mAdviewsParent.getParent() != null) {
                BaseApplication.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cancelTurnsTimer();

                        for (SingleBanner ads : mContainer) {
                            ads.pause();
                        }
                        
                        // adViewContainer is the content view that ShowBannersRunnable attached
                        // the parent to.
                        adViewContainer.removeView(mAdviewsParent);
                        mAdviewsParent.setVisibility(View.GONE);
                        mAdviewsParent.setRemoved(true);
                        
                        if (adsListener != null) {
                            adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
                        }
                    }});
                
            }
        }
    }
    
    @Override
    public void setLayout(final FrameLayout.LayoutParams layout) {
        if (layout != null) {
            BaseApplication.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adViewLayoutParams = layout;
                    // Width is forced to full parent whatever layout the caller passes.
                    adViewLayoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;
                    
                    if (mAdviewsParent != null) {
                        mAdviewsParent.setLayoutParams(adViewLayoutParams);
                    }
                }});
            
        }
    }
    
    @Override
    public View getAdView() {
        return mAdviewsParent;
    }
    
    @Override
    public void recoveryRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.recoveryRequests();
            }
        }
    }
    
    @Override
    public void interruptRequests() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner banner : mContainer) {
                banner.interruptRequests();
            }
        }
        cancelTurnsTimer();
        // Resetting the counter makes the next startCheckTurns choose a first banner again.
        mTimeCounter = 0;
    }
    
    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    // Turn message: obj holds the last shown index; after showing the next banner
                    // the turn cycle is rearmed.
                    case 60002:
                        final int lastIndex = (Integer) msg.obj;
                        showAdAtTop(lastIndex);
                        startCheckTurns();
                        break;
                    // Load message: obj is the banner to load, posted by preload.
                    case 60005:
                        if (msg.obj instanceof SingleBanner) {
                            final SingleBanner bannerAds = (SingleBanner) msg.obj;
                            bannerAds.preload("initiate");
                            
                            // Counts handled load messages; when the count equals the list size,
                            // the banner queue timer starts.
                            mInitPreloadFinishedCounter++;
                            if (mContainer != null && mInitPreloadFinishedCounter == mContainer.size()) {
                                TLog.d(TAG, "Start Banner queue timer");
                                AdsManager.getInstance().startQueueTimer(AdsManager.AD_BANNER);
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }};
        }
    }
    
    /**
     * Returns the first banner, in list order, that is loaded, unexpired and active. If none is,
     * it falls back to the banner whose own index is index, unless a click is pending. A negative
     * index always yields null.
     */
    private SingleBanner getNextBanner(int index) {
        if (index < 0) {
            return null;
        }
        
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner bannerAd = mContainer.get(i);
                if (bannerAd != null) {
                    if (bannerAd.isLoad() && !bannerAd.isAdExpired() && bannerAd.isActive()) {
                        return bannerAd;
                    }
                }
            }
            
            //Have default banner, just return, if haven't any available banner
            if (!bResumedAfterClicked) {
                for (SingleBanner bannerAd : mContainer) {
                    if (bannerAd != null && bannerAd.getIndex() == index) {
                        return bannerAd;
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Loaded, expired and active banners lose their loaded state and start a new load, so a later
     * turn can pick them again.
     */
    private void handleExpiredAds() {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (int i = 0; i < mContainer.size(); i++) {
                SingleBanner bannerAd = mContainer.get(i);
                if (bannerAd != null) {
                    if (bannerAd.isLoad() && bannerAd.isAdExpired() && bannerAd.isActive()) {
                        bannerAd.resetLoadedStatus();
                        bannerAd.preload("Expired");
                    }
                }
            }
        }
    }
    
    private synchronized void cancelTurnsTimer() {
        if (mCheckTurnTimer != null) {
            mCheckTurnTimer.purge();
            mCheckTurnTimer.cancel();
            mCheckTurnTimer = null;
        }
    }
    
    /**
     * schedule with a single delay runs the task once; the cycle continues only because the turn
     * message calls startCheckTurns, which rearms this timer. The task runs on the Timer thread
     * and hands work to the main-looper handler.
     */
    protected synchronized void resetTurnsTimer(int interval) {
        cancelTurnsTimer();
        mCheckTurnTimer =  new Timer();
        mCheckTurnTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mTimeCounter += mTurnInterval;
                Message msg = Message.obtain();
                msg.what = 60002;
                msg.obj = mLastBannerIndex;
                mHandler.sendMessage(msg);
            }}, interval);
    }

    /**
     * While no banner has been chosen yet, the first loaded and active banner in list order is
     * shown. The next turn is then armed, or deferred if nothing is shown.
     */
    final void startCheckTurns() {
        if (mHandler == null || mAdviewsParent == null) {
            return;
        }

        if (mTimeCounter == 0 || mLastBannerIndex < 0) {
            if (mContainer != null && !mContainer.isEmpty()) {
                for (SingleBanner bannerAds : mContainer) {
                    if (bannerAds.isLoad() && bannerAds.isActive()) {
                        if (mTimeCounter == 0) {
                            TLog.d(TAG, "First shown: ad's index = " + (bannerAds.getIndex() + 1));
                        }
                        bannerAds.showAtTop();
                        
                        mLastBannerIndex = bannerAds.getIndex();
                        break;
                    }
                }
            }
        } 
        
            // An empty parent means no banner is on screen, so turns are not armed; needAutoShow
            // lets handleAutoShow start them later.
            if (mAdviewsParent.getChildCount() == 0) {
                needAutoShow = true;
            } else {
                resetTurnsTimer(mTurnInterval * 1000);
            }
    }

    /**
     * Runs startCheckTurns only once per deferral, because the flag is cleared first.
     */
    public synchronized void handleAutoShow() {
        if (needAutoShow) {
            needAutoShow = false;
            startCheckTurns();
        }
    }
    
    /**
     * Checks only the loaded state, not expiry or activity.
     */
    private boolean hasAvailableAds() {
        for (Iterator<SingleBanner> iterator = mContainer.iterator(); iterator.hasNext();) {
            SingleBanner bannerAds = iterator.next();
            if (bannerAds.isLoad()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Set when startCheckTurns finds the parent empty; cleared by handleAutoShow.
     */
    private boolean needAutoShow = false;
    private boolean bInited = false;
    /**
     * True between a click and the next immediate show; it turns off the fallback in
     * getNextBanner.
     */
    private boolean bResumedAfterClicked = false;
    
    /**
     * Incremented each time the handler processes a load message.
     */
    private int mInitPreloadFinishedCounter = 0;
                        
    @Override
    public void onBannerViewPause(Activity activity) {
        if (mContainer != null && !mContainer.isEmpty()) {
            for (SingleBanner bannerAds : mContainer) {
                bannerAds.pause();
            }
        }
    }

    @Override
    public void onBannerViewResume(Activity activity) {
        synchronized (this) {
            if (AdsManager.getInstance().isAdsInterrupted()) {
                bResumedAfterClicked = false;
                return;
            }
            
            if (mContainer != null && !mContainer.isEmpty()) {
                for (SingleBanner bannerAds : mContainer) {
                    bannerAds.resume();
                }
                
                if (hasAvailableAds()) {
                    if (bResumedAfterClicked) {
                        showAdRightNow();
                        bResumedAfterClicked = false;
                    }
                }
            }
        }
    }

    /**
     * Shows the next banner and records its index; returns quietly if no parent or handler exists
     * or no banner qualifies.
     */
    private void showAdAtTop(int lastIndex){
        if (mHandler == null || mAdviewsParent == null) {
            return;
        }
        
        final SingleBanner bannerAds = getNextBanner(lastIndex);
        if (bannerAds == null) {
            if (isDebug) {
                TLog.e(TAG, "Error: Can't find next banner");
            }
            return;
        }
        
        if (isDebug) {
            TLog.d(TAG, "Turn show: ads[" + (mLastBannerIndex + 1) + "] -> ads[" + (bannerAds.getIndex() + 1) + "]");
        }
        bannerAds.showAtTop();
        mLastBannerIndex = bannerAds.getIndex();
        
        //Reload expired ads, unless there is only one ad
        if (getAdsCount() > 1) {
        handleExpiredAds();
        }
    }
    
    /**
     * Posts a turn message at once; its handling also rearms the timer, replacing any pending
     * turn.
     */
    private void showAdRightNow() {
        Message msg = Message.obtain();
        msg.what = 60002;
        msg.obj = mLastBannerIndex;
        mHandler.sendMessage(msg);
    }
    
    @Override
    public void onBannerAdLoaded(SingleBanner banner) {
        if (bResumedAfterClicked) {
            if (banner.isActive()) {
                showAdRightNow();
                bResumedAfterClicked = false;
            }
        }
    }

    @Override
    public void onBannerAdClicked(SingleBanner banner) {
        if (banner != null) {
            banner.resetLoadedStatus();
            banner.removeFromParent();
            bResumedAfterClicked = true;
        }
    }

    @Override
    public void onBannerAdClosed(SingleBanner banner) {

    }

    @Override
    public void onBannerAdFailedToLoad(SingleBanner bannerAds, String code) {

    }

    @Override
    public void onBannerAdLeftApplication(SingleBanner bannerAds) {

    }

    @Override
    public void onBannerAdOpened(SingleBanner bannerAds) {

    }

    @Override
    public void onBannerViewDestory(Activity activity) {
        
    }

}
