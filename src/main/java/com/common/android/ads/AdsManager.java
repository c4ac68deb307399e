/*
 * Starts the ad SDKs, switches on the per-format ad managers, forwards their events to a Unity
 * game object as JSON, and paces ad requests through two waiting queues per format. cacheToQueue
 * puts each ad object that needs a request into queue 1 or queue 2, based on its index and the
 * remote config. Per-queue Timers post messages to a main-looper Handler, and each message takes
 * the head of one queue and tries to request it. setup creates that Handler and startQueueTimer or
 * recoveryAds starts the timers, so setup must come first. interruptAds stops the timers and the
 * Handler and blocks showAd until recoveryAds restores them, while static destroy tears everything
 * down and drops the singleton.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.HouseInterstitialAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.ExtendedAdsListener;
import com.common.android.ads.platform.multiple.SingleBanner;
import com.common.android.ads.platform.multiple.SingleInterstitial;
import com.common.android.ads.platform.multiple.SingleRect;
import com.common.android.ads.platform.multiple.SingleReward;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.utils.CustomActivityManager;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ExtendedAdsListener so the format managers can report to it. The callbacks only reach
 * Unity when setup registered this object on the Unity platform and a UnityMessageListener has
 * been set.
 */
public class AdsManager implements ExtendedAdsListener {

    private static final String TAG = "AdsManager";
    /**
     * Created lazily. Static destroy resets it to null, so the next getInstance builds a fresh
     * manager with empty queues and no timers.
     */
    private static AdsManager instance;

    /**
     * Bit flags for setup and the queue methods. Each is a distinct power of two so they can be
     * OR-ed, e.g. AD_BANNER | AD_INTERSTITIAL = 0x0005 enables both. showAd, removeAd and getAdid
     * take AdType values instead, which getAdType maps.
     */
    public static final int AD_BANNER = 0x0001;
    public static final int AD_RECT = 0x0002;
    public static final int AD_INTERSTITIAL = 0x0004;
    public static final int AD_HOUSE_INTERSITIAL = 0x0008;
    public static final int AD_REWARDED = 0x0010;
    public static final int AD_NATIVEBANNER = 0x0020;

    private Context context;
    private Timer mTimer;
    /**
     * Receives every callback message built below. While it is null, all callbacks only log.
     */
    private UnityMessageListener unityMessageListener;
    /**
     * Name of the Unity game object that every callback message is addressed to. It stays null
     * until setGameObjName is called.
     */
    private String gameObjName;

    /**
     * Message codes for mHandler. Each timer posts one of these, and handleMessage maps it to the
     * queue it drains. releaseTimerAndHandler removes all six before dropping the Handler.
     */
    private static final int MSG_BANNER_REQUEST_1 = 70002;
    private static final int MSG_BANNER_REQUEST_2 = 70003;
    private static final int MSG_INTERSTITIAL_REQUEST_1 = 70004;
    private static final int MSG_INTERSTITIAL_REQUEST_2 = 70005;
    private static final int MSG_HOUSE_INTERSTITIAL_REQUEST_1 = 70006;
    private static final int MSG_HOUSE_INTERSTITIAL_REQUEST_2 = 70007;

    /**
     * Queue 1 per format holds ad objects waiting for their next request. cacheToQueue fills it
     * without duplicates and removeFromQueue empties it. The queue-1 timer looks only at element 0
     * on each tick, so requests go out first in, first out, at most one per tick.
     */
    private List<SingleBanner> cacheBannersQueue = new ArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue = new ArrayList<>();
    private List<SingleInterstitial> cacheHouseInterstitialsQueue = new ArrayList<>();
    private List<SingleReward> cacheRewardsQueue = new ArrayList<>();
    private List<SingleRect> cacheRectsQueue = new ArrayList<>();


    /**
     * Queue 2 per format is handled like queue 1 but drained by its own timer with its own
     * interval. canCacheInQueue1 decides which queue an object lands in.
     */
    private List<SingleBanner> cacheBannersQueue2 = new ArrayList<>();
    private List<SingleInterstitial> cacheInterstitialsQueue2 = new ArrayList<>();
    private List<SingleInterstitial> cacheHouseInterstitialsQueue2 = new ArrayList<>();
    private List<SingleReward> cacheRewardsQueue2 = new ArrayList<>();
    private List<SingleRect> cacheRectsQueue2 = new ArrayList<>();

    /**
     * Set by interruptAds and cleared by recoveryAds. While it is set, showAd refuses to show, and
     * each of those two methods ignores a repeat call.
     */
    private boolean mAdsInterrupted = false;
    /**
     * Optional remote settings. When null, the manifest ids, the local half-split queue rule and
     * the default intervals below are used.
     */
    private AdsRemoteConfig mAdsRemoteConfig = null;

    /**
     * Runs on the main looper, so queue handling happens on the main thread even though Timer
     * tasks fire on their own threads. It is null after releaseTimerAndHandler, and timer tasks
     * check for null and then skip their tick.
     */
    private Handler mHandler;
    private Timer mBannerQueue1Timer;
    private Timer mBannerQueue2Timer;

    private Timer mInterstitialQueue1Timer;
    private Timer mInterstitialQueue2Timer;

    /**
     * Queue timer periods in seconds, default 10. initAllIntervalValues replaces them from the
     * remote config before a timer is created.
     */
    private int mBannerQ1Interval = 10;
    private int mBannerQ2Interval = 10;
    private int mInterstitialQ1Interval = 10;
    private int mInterstitialQ2Interval = 10;

    /**
     * Minimum gap in seconds used by canDoAdsReq, default 3, also replaceable from the remote
     * config.
     */
    private int mQ1Q2Interval = 3;

    private Timer mHouseInterstitialQueue1Timer;
    private Timer mHouseInterstitialQueue2Timer;

    /**
     * Time in milliseconds of the last request per format, with -1 meaning none yet. canDoAdsReq
     * treats -1 as always allowed.
     */
    private long mBannerLastReqTime = -1;
    private long mInterstitialLastReqTime = -1;
    private long mRectLastReqTime = -1;
    private long mRewardLastReqTime = -1;

    private AdsManager() {

    }

    /**
     * Keeps the application context when given an Activity, so the long-lived singleton does not
     * hold on to the Activity.
     */
    @Deprecated
    private AdsManager(Context context) {
        if(context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }

    /**
     * Builds the instance with the given context only on the first call. Later calls ignore the
     * argument and return the existing instance.
     */
    @Deprecated
    public static AdsManager getInstance(Context context) {
        if(null == instance) {
            instance = new AdsManager(context);
        }
        return instance;
    }
    /**
     * Double-checked creation: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both saw null from creating two managers. This path
     * leaves context unset.
     */
    public static AdsManager getInstance() {
        if (instance == null) {
            synchronized (AdsManager.class) {
                if (instance == null) {
                    instance = new AdsManager();
                }
            }
        }
        return instance;
    }

    public AdsRemoteConfig getRemoteConfig() {
        return mAdsRemoteConfig;
    }

    /**
     * Read by initMediationAdsSDKs, canCacheInQueue1 and the timer setup at the moment they run.
     * Timers that already exist keep the periods they were created with.
     */
    public void setRemoteConfig(AdsRemoteConfig config) {
        this.mAdsRemoteConfig = config;
    }

    //cross promotion
    private void cbcpConfig(){
        // Reads the cross-promotion app id and signature from manifest meta-data and starts
        // Chartboost on the main activity. preloadAll calls this after preloading the formats.
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        String appId = AdsTools.getMetaData(context,"Crosspromotion AppID");
        String appSignature = AdsTools.getMetaData(context,"Crosspromotion Signature");
        String tips = "APP_ID_KEY :" + appId + "; APP_SIGNATURE :" + appSignature;
        TLog.d(TAG,"CBCP cofing:" + tips);
        Chartboost.startWithAppId(CustomActivityManager.getInstance().getMainActivity(),appId,appSignature);
    }

    /**
     * Accepts an id only if it is non-empty and does not begin with the placeholder prefix
     * "Replace to", so unedited template values never reach an SDK initializer.
     */
    private boolean checkValueAvliable(String value) {
        if (!TextUtils.isEmpty(value) && !value.startsWith("Replace to")) {
            return true;
        }
        return false;
    }

    /**
     * Resolves each SDK id with the remote config taking precedence over local values. The AdMob
     * id comes from manifest meta-data. The MoPub and Unity ids come from test-ads info when test
     * ads are on, otherwise from meta-data. An id that fails checkValueAvliable skips that SDK,
     * and only the AdMob case logs an error.
     */
    public void initMediationAdsSDKs() {
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        String mAdmobAppID = AdsTools.getMetaData(context,"ADMOB_APP_ID");
        // A non-empty remote AdMob id replaces the manifest value even when the manifest one would
        // have passed the check.
        if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getAdmobAppID())) {
            mAdmobAppID = remoteConfig.getAdmobAppID();
        }
        if (checkValueAvliable(mAdmobAppID)) {
            MobileAds.initialize(context,mAdmobAppID);
        } else {
            TLog.e(TAG,"Admob initiation needs app id !!!");
        }

        // MoPub and the Unity game id are set up only once a main activity is registered. Without
        // one, this call initializes AdMob alone.
        if(CustomActivityManager.getInstance().getMainActivity() != null) {
            String mopubId;
            if (AdsTools.isTestAds(context)) {
                mopubId = AdsTools.getTestAdsInfo(context,"TestAds_MopubAnyId");
            } else {
                mopubId = AdsTools.getMetaData(context,"MOPUB_ANY_AD_ID");
            }
            if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getMopubAnyId())) {
                mopubId = remoteConfig.getMopubAnyId();
            }
            if (checkValueAvliable(mopubId)) {
                SdkConfiguration sdkConfig = new SdkConfiguration.Builder(mopubId).build();
                // Passes null as the initialization listener, so no callback reports when MoPub is
                // ready.
                MoPub.initializeSdk(context, sdkConfig, null);
            }

            //unity game id
            String gameId;
            if (AdsTools.isTestAds(context)) {
                gameId = AdsTools.getTestAdsInfo(context,"TestAds_Unity_gameid");
            } else {
                gameId = AdsTools.getMetaData(context,"UNITY_GAME_ID");
            }
            if (remoteConfig != null && !TextUtils.isEmpty(remoteConfig.getUnityGameID())) {
                gameId = remoteConfig.getUnityGameID();
            }
            if (checkValueAvliable(gameId)) {
                UnityDelegateUtil.setGameId(gameId);
            }
        }
    }

    /**
     * Enables each format whose bit is set in adFlags; e.g. 0x0005 enables banner and interstitial
     * only. On Android and Unity builds it configures the Java managers, and on Unity it also
     * makes this object their listener. Other platforms use the JNI managers, which have no rect
     * branch here and where the house interstitial only gets its debug mode. It ends by making
     * sure the main-looper Handler exists.
     */
    public void setup(int adFlags, boolean adDebug) {
        if (AppPlateform.isAndroid() || AppPlateform.isUnity3D()) {
            //android 和 unity
            if ((adFlags & AD_BANNER) == AD_BANNER) {// init
                BannerAds.getInstance().setDebugMode(adDebug);
                BannerAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D()) {
                    BannerAds.getInstance().setAdsListener(this);
                }
            }
            if ((adFlags & AD_RECT) == AD_RECT) {// init
                RectAds.getInstance().setDebugMode(adDebug);
                RectAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D()) {
                    RectAds.getInstance().setAdsListener(this);
                }
            }
            if ((adFlags & AD_INTERSTITIAL) == AD_INTERSTITIAL) {// init
                InterstitialAds.getInstance().setDebugMode(adDebug);
                InterstitialAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D()) {
                    InterstitialAds.getInstance().setAdsListener(this);
                }
            }
            if ((adFlags & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
                HouseInterstitialAds.getInstance().setDebugMode(adDebug);
                HouseInterstitialAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D()) {
                    HouseInterstitialAds.getInstance().setAdsListener(this);
                }
            }
            if ((adFlags & AD_REWARDED) == AD_REWARDED) {// init
                RewardedAds.getInstance().setDebugMode(adDebug);
                RewardedAds.getInstance().setInited(true);
                if (AppPlateform.isUnity3D()) {
                    RewardedAds.getInstance().setAdsListener(this);
                }
            }

        } else {
            if ((adFlags & AD_BANNER) == AD_BANNER) {// init
                BannerAdsJni.getInstance().setDebugMode(adDebug);
                BannerAdsJni.getInstance().setInited(true);
            }
            if ((adFlags & AD_INTERSTITIAL) == AD_INTERSTITIAL) {// init
                InterstitialAdsJni.getInstance().setDebugMode(adDebug);
                InterstitialAdsJni.getInstance().setInited(true);
            }
            if ((adFlags & AD_HOUSE_INTERSITIAL) == AD_HOUSE_INTERSITIAL) {
                HouseInterstitialAdsJni.getInstance().setDebugMode(adDebug);
            }
            if ((adFlags & AD_REWARDED) == AD_REWARDED) {// init
                RewardedAdsJni.getInstance().setDebugMode(adDebug);
                RewardedAdsJni.getInstance().setInited(true);
            }
        }

        // The timer tasks post to this Handler. If it did not exist when a timer fired, that tick
        // would be dropped.
        initHandler();
    }

    public UnityMessageListener getUnityMsgLister() {
        return unityMessageListener;
    }

    /**
     * Must be set before ads report events, or those events only reach the log.
     */
    public void setUnityMsgLister(UnityMessageListener lister) {
        unityMessageListener = lister;
    }

    /**
     * Preloads every format that setup marked as inited. The house interstitial is preloaded
     * whenever its instance exists, without the inited check. Cross-promotion is configured last.
     */
    public void preloadAll() {

        if (BannerAds.getInstance().isInited()) {
            BannerAds.getInstance().preload();
        }
        if (RectAds.getInstance().isInited()) {
            RectAds.getInstance().preload();
        }
        if (InterstitialAds.getInstance().isInited()) {
            InterstitialAds.getInstance().preload();
        }
        if(HouseInterstitialAds.getInstance() != null) {
            HouseInterstitialAds.getInstance().preload();
        }
        if (RewardedAds.getInstance().isInited()) {
            RewardedAds.getInstance().preload();
        }

        cbcpConfig();
    }

    @Deprecated
    protected void preloadAd(int adType) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().preload();
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null)
                    RectAds.getInstance().preload();
                break;
            case AdTypeInterstitialAds:
                if(InterstitialAds.getInstance() != null) {
                    InterstitialAds.getInstance().preload();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if(HouseInterstitialAds.getInstance() != null) {
                    HouseInterstitialAds.getInstance().preload();
                }
                break;
            case AdTypeRewardedAds:
                if(null != RewardedAds.getInstance())
                    RewardedAds.getInstance().preload();
                break;
            case AdTypeNativeAds:
                break;
            default:
                break;
        }
    }

    /**
     * Returns false at once while ads are interrupted. Interstitial, house and rewarded report the
     * result of their manager's show. A banner counts as shown as soon as its instance exists.
     * Rect, native and unmatched types return false.
     */
    public boolean showAd(int adType) {
        boolean isShowSuccessful = false;
        if(mAdsInterrupted) {
            TLog.w(TAG, "ads is interrupted, show failed");
            return false;
        }
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    isShowSuccessful = true;
                    BannerAds.getInstance().show();
                }
                break;
            case AdTypeInterstitialAds:
                if(InterstitialAds.getInstance() != null) {
                    isShowSuccessful = InterstitialAds.getInstance().show();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if(HouseInterstitialAds.getInstance() != null) {
                    isShowSuccessful = HouseInterstitialAds.getInstance().show();
                }
                break;
            case AdTypeRewardedAds:
                if(null != RewardedAds.getInstance())
                    isShowSuccessful = RewardedAds.getInstance().show();
                break;
            case AdTypeNativeAds:
                break;
            default:
                break;
        }
        return isShowSuccessful;
    }

    @Deprecated
    public void destory() {
        BannerAds.onDestroy();
        RectAds.onDestroy();
        InterstitialAds.onDestroy();
        HouseInterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        UnityDelegateUtil.onDestory();
        AdmobNativeBridge.destroy();
    }

    /**
     * Only a banner can be removed. Every other type is ignored.
     */
    public void removeAd(int adType) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (null != BannerAds.getInstance())
                    BannerAds.getInstance().remove();
                break;
            default:
                break;
        }
    }

    @Deprecated
    protected void setHidden(int adType, boolean needHide) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (null != BannerAds.getInstance())
                    BannerAds.getInstance().setVisible(!needHide);
                break;
            default:
                break;
        }
    }

    /**
     * The layout value goes straight to the banner manager. Non-banner types are ignored.
     */
    public void setBannerPosition(int adType, int layout) {
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (null != BannerAds.getInstance())
                    BannerAds.getInstance().setLayout(layout);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the banner to the given coordinates through its manager. There is no type check,
     * because only banners are positioned here.
     */
    public void setBannerPositionXY(int x, int y) {
        if (null != BannerAds.getInstance())
            BannerAds.getInstance().setPosition(x, y);
    }

    public void setBannerPositionY(int y) {
        if (null != BannerAds.getInstance())
            BannerAds.getInstance().setPositionVertical(y);
    }

    /**
     * adType is not read. The width always comes from the banner manager, and 0 is returned when
     * there is no instance.
     */
    public int getAdBannerWidth(int adType) {
        int width = 0;
        if (null != BannerAds.getInstance())
            width = BannerAds.getInstance().getAdViewWidth();
        return width;

    }
    /**
     * Same as getAdBannerWidth, for height.
     */
    public int getAdBannerHeight(int adType) {
        int height = 0;
        if (null != BannerAds.getInstance())
            height = BannerAds.getInstance().getAdViewHeight();
        return height;
    }

    /**
     * Reads the current ad id from the manager's banner or interstitial object. Rewarded always
     * yields an empty string. A null id is turned into an empty string, so callers never get null.
     */
    public String getAdid(int adType) {
        String adId = "";
        AdType type = getAdType(adType);
        switch (type) {
            case AdTypeBannerAds:
                if (null != BannerAds.getInstance()) {
                    adId = BannerAds.getInstance().mBanner.getAdId();
                }
                break;
            case AdTypeInterstitialAds:
                if(null != InterstitialAds.getInstance()) {
                    adId = InterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;
            case AdTypeHouseInterstitialAds:
                if(null != HouseInterstitialAds.getInstance()) {
                    adId = HouseInterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;
            case AdTypeRewardedAds:
                if (null != RewardedAds.getInstance()) {
                    adId = "";
                }
                break;
            default:
                break;
        }
        return adId == null ? "" : adId;
    }

    /**
     * Compares the raw int against each AdType constant's value in turn. Anything unmatched falls
     * back to AdTypeNone, so the callers' switches reach their default branch.
     */
    private AdType getAdType(int adType) {
        if (adType == AdType.AdTypeBannerAds.getValue()) {
            return AdType.AdTypeBannerAds;
        } else if (adType == AdType.AdTypeInterstitialAds.getValue()) {
            return AdType.AdTypeInterstitialAds;
        } else if (adType == AdType.AdTypeHouseInterstitialAds.getValue()) {
            return AdType.AdTypeHouseInterstitialAds;
        } else if (adType == AdType.AdTypeRewardedAds.getValue()) {
            return AdType.AdTypeRewardedAds;
        } else if (adType == AdType.AdTypeNativeAds.getValue()) {
            return AdType.AdTypeNativeAds;
        } else if(adType == AdType.AdTypeNone.getValue()) {
            return AdType.AdTypeNone;
        } else if(adType == AdType.AdTypeRectAds.getValue()) {
            return AdType.AdTypeRectAds;
        }
        return AdType.AdTypeNone;
    }

    /**
     * Only banners take a refresh interval, and the value goes to the banner manager unchanged.
     */
    public void setRefreshInterval(int adtype, int interval) {
        AdType type = getAdType(adtype);
        if (type == AdType.AdTypeBannerAds) {
            if (BannerAds.getInstance() != null) {
                BannerAds.getInstance().setRefreshInterval(interval);
            }
        }
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public void setGameObjName(String mGameObjName) {
        this.gameObjName = mGameObjName;
    }

    /**
     * Hands the context to AdsTools. Pair each call with unRegisterContextForBanner for the same
     * context.
     */
    public static void registerContextForBanner(Context context) {
        AdsTools.registerContextForBanner(context);
    }

    public static void unRegisterContextForBanner(Context context) {
        AdsTools.unRegisterContextForBanner(context);
    }

    /**
     * Like the other plain callbacks, builds {"ad_type": "<value>"} with the value as a string and
     * sends it to the Unity object named by gameObjName. For example, a type whose value is 1
     * gives {"ad_type":"1"}. A JSONException is only printed, and the message still goes out.
     */
    @Override
    public synchronized void onAdsClicked(AdType type) {
        TLog.d(TAG, "call back onAdsClicked----" + type);
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", info);
        }
    }

    /**
     * Sends OnAdsCollapsed with the same one-field JSON as onAdsClicked.
     */
    @Override
    public synchronized void onAdsCollapsed(AdType type) {
        TLog.d(TAG, "call back onAdsCollapsed----" + type);
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", info);
        }
    }

    /**
     * Sends OnAdsExpanded with the same one-field JSON as onAdsClicked.
     */
    @Override
    public synchronized void onAdsExpanded(AdType type) {
        TLog.d(TAG, "call back onAdsExpanded----" + type);
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", info);
        }
    }

    /**
     * Sends the same OnAdsExpanded event as onAdsExpanded, adding ad_id when getAdIdFromAdObj
     * finds a non-empty unit id. Unlike the plain callbacks, it is not synchronized and logs
     * nothing.
     */
    @Override
    public void onAdsExpandedWithInfo(AdType type, Object o) {
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
                String adId = getAdIdFromAdObj(o);
                if(!TextUtils.isEmpty(adId)) {
                    layoInfoJson.put("ad_id",adId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", info);
        }
    }

    /**
     * Empty: the WithInfo variants of click, collapse, load and failure reach Unity only through
     * their plain counterparts.
     */
    @Override
    public void onAdsClickedWithInfo(AdType adType, Object o) {

    }

    @Override
    public void onAdsCollapsedWithInfo(AdType adType, Object o) {

    }

    @Override
    public void onAdsLoadedWithInfo(AdType adType, Object o) {

    }

    @Override
    public void onAdsFailedWithInfo(AdType adType, AdsErrorCode adsErrorCode, Object o) {

    }

    /**
     * Sends OnAdsLoaded with the one-field JSON.
     */
    @Override
    public synchronized void onAdsLoaded(AdType type) {
        TLog.d(TAG, "call back onAdsLoaded----" + type);
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsLoaded", info);
        }
    }

    /**
     * Adds error_msg, taken from the error code's toString, beside ad_type before sending
     * OnAdsFailed.
     */
    @Override
    public synchronized void onAdsFailed(AdType type, AdsErrorCode error) {
        TLog.d(TAG, "call back onAdsFailed----" + type);
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("ad_type", String.valueOf(type.getValue()));
                layoInfoJson.put("error_msg", error.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String info = layoInfoJson.toString();
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsFailed", info);
        }
    }

    /**
     * Sends OnRewarded with every value as a string. For example, onRewarded("coins", 50, false)
     * gives {"item_name":"coins","amount":"50","isskipped":"0"}. The send sits inside the try, so
     * a JSONException means no message at all.
     */
    @Override
    public synchronized void onRewarded(String type, int amount, boolean isSkipped) {
        TLog.d(TAG, "call back onRewarded----");
        if (unityMessageListener != null) {
            JSONObject layoInfoJson = new JSONObject();
            try {
                layoInfoJson.put("item_name", type);
                layoInfoJson.put("amount", String.valueOf(amount));
                layoInfoJson.put("isskipped", isSkipped ? "1" : "0");
                String info = layoInfoJson.toString();
                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the unit id by the object's runtime class, and rewards use their current ad id. A null
     * object or any other class gives null, which onAdsExpandedWithInfo treats as absent.
     */
    private String getAdIdFromAdObj(Object o){
        String adId = null;
        if(o != null) {
            if(o instanceof SingleBanner) {
                adId = ((SingleBanner)o).getAdUnitId();
            }
            else if(o instanceof SingleInterstitial) {
                adId = ((SingleInterstitial)o).getAdUnitId();
            }
            else if(o instanceof SingleRect) {
                adId =((SingleRect)o).getAdUnitId();
            }
            else if(o instanceof SingleReward) {
                adId =((SingleReward)o).getCurrentAdID();
            }
        }
        return adId;
    }

    /**
     * Destroys the banner, interstitial, rewarded and rect managers. It stops the queue timers and
     * clears the Handler through the existing instance, then drops the singleton so the queued
     * objects go with it.
     */
    public static void destroy() {
        BannerAds.onDestroy();
        InterstitialAds.onDestroy();
        RewardedAds.onDestroy();
        RectAds.onDestroy();

        if(null != instance) {
            instance.releaseTimerAndHandler();
        }
        instance = null;
    }

    /**
     * True means the remote config offers no ids for this object's kind on this device. That
     * covers no config, an empty tablet or phone list (chosen by AdsTools.isTablet), or an object
     * that is neither a banner nor an interstitial. canCacheInQueue1 then uses the local rule.
     */
    private boolean isRemoteIdNullOrEmpty(Object adObj) {
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        if(remoteConfig == null) {
            return true;
        }
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(adObj instanceof SingleBanner) {
            String bannerIds = AdsTools.isTablet(context) ? remoteConfig.getPadBannerIds() : remoteConfig.getPhoneBannerIds();
            return TextUtils.isEmpty(bannerIds);
        } else if(adObj instanceof SingleInterstitial) {
            boolean isHouse = ((SingleInterstitial) adObj).getType() == SingleInterstitial.TYPE_HOUSE_ADS;
            String ids = null;
            if(isHouse) {
                ids= AdsTools.isTablet(context) ? remoteConfig.getPadHouseInterstitialIds() : remoteConfig.getPhoneHouseInterstitialIds();
            } else {
                ids= AdsTools.isTablet(context) ? remoteConfig.getPadInterstitialIds() : remoteConfig.getPhoneInterstitialIds();
            }
            return TextUtils.isEmpty(ids);
        } else {
            return true;
        }
    }
    /**
     * Reports whether the remote config lacks the queue-1 index list for the object's kind. It
     * returns true when there is no config or the object is neither a banner nor an interstitial.
     */
    private boolean isRemoteQueue1RuleNullOrEmpty(Object adObj) {
        AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
        if(remoteConfig == null) {
            return true;
        }
        if(adObj instanceof SingleBanner) {
            return remoteConfig.getInQ1BannerIndexs().isEmpty();
        } else if(adObj instanceof SingleInterstitial) {
            boolean isHouse = ((SingleInterstitial) adObj).getType() == SingleInterstitial.TYPE_HOUSE_ADS;
            return isHouse ? remoteConfig.getHouseInterstitialInQ1Indexs().isEmpty() : remoteConfig.getNormalInterstitialInQ1Indexs().isEmpty();
        } else {
            return true;
        }
    }
    /**
     * Chooses queue 1 or queue 2 from the zero-based index among size ads. The adType string only
     * labels the log lines. Rect and reward objects always take the local rule, because
     * isRemoteIdNullOrEmpty returns true for them.
     */
    private boolean canCacheInQueue1(int size,int index,Object adObj) {
        boolean result = true;
        String adType = "Banner";
        if(adObj instanceof SingleInterstitial) {
            adType =  ((SingleInterstitial) adObj).getType() == SingleInterstitial.TYPE_HOUSE_ADS ? "House" : "Interstitial";
        } else if(adObj instanceof SingleRect){
            adType = "Rect";
        } else if(adObj instanceof SingleReward) {
            adType = "Reward";
        }
        if(isRemoteIdNullOrEmpty(adObj)) {
           //local ids: indexes below half the count plus one go to queue 1
            result = index < (size/2 + 1) ;
           String queueName = result ? " in Queue1 " : " in Queue2";
           TLog.d(TAG,"Local Queue Rule -> " + adType +" Local ID" + (index+1) + queueName);
        } else {
            //remote config; rect and reward always go to queue 1
            AdsRemoteConfig remoteConfig = AdsManager.getInstance().getRemoteConfig();
            if(adObj instanceof SingleBanner) {
               List<Integer> ids = remoteConfig.getInQ1BannerIndexs();
               // Remote index lists are one-based, so zero-based index 0 is looked up as 1. For
               // example, a list [1, 3] puts the first and third ads in queue 1 and all others in
               // queue 2.
               int adIndex = index + 1;
               result = ids.contains(adIndex);
               String queueName = result ? " in Queue1 " : " in Queue2";
                TLog.d(TAG,"Remote Queue Rule ->" + adType + " Remote ID:"+ ((SingleBanner) adObj).getAdUnitId() + ",index = " + adIndex + queueName);
            } else if(adObj instanceof SingleInterstitial) {
                SingleInterstitial sObj = (SingleInterstitial) adObj;
                boolean isHouse = sObj.getType() == SingleInterstitial.TYPE_HOUSE_ADS;
                List<Integer> ids = isHouse ? remoteConfig.getHouseInterstitialInQ1Indexs() : remoteConfig.getNormalInterstitialInQ1Indexs();
                int adIndex = index + 1;
                result = ids.contains(adIndex);
                String queueName = result ? " in Queue1 " : " in Queue2";
                TLog.d(TAG,"Remote Queue Rule ->" + adType + " Remote ID:"+ sObj.getAdUnitId() + ",index = " + adIndex + queueName);
            }
        }
        return result;
    }

    /**
     * size is the count of ads of that kind, used only by the local split rule. Each call adds the
     * object to one queue of its kind, and the contains check (by equals) keeps it from being
     * listed twice. Null and unknown types are ignored. Synchronized with removeFromQueue so list
     * changes from different threads do not interleave.
     */
    public synchronized void cacheToQueue(int size , Object adObj) {
        if(adObj == null) {
            return;
        }
        if(adObj instanceof SingleBanner) {
            SingleBanner banner = (SingleBanner) adObj;
            boolean canCacheInQ1 = canCacheInQueue1(size,banner.getIndex(),adObj);
            if(canCacheInQ1) {
                if(!cacheBannersQueue.contains(banner)) {
                    cacheBannersQueue.add(banner);
                }
            } else {
                if(!cacheBannersQueue2.contains(banner)) {
                    cacheBannersQueue2.add(banner);
                }
            }
        } else if (adObj instanceof SingleInterstitial) {
            SingleInterstitial smallInterstitial = (SingleInterstitial) adObj;
            int index = smallInterstitial.getIndex();

            // House and normal interstitials share a class but keep separate queue pairs, chosen
            // by getType.
            if(smallInterstitial.getType() == SingleInterstitial.TYPE_HOUSE_ADS) {
                if(canCacheInQueue1(size,index,adObj)) {
                    if(!cacheHouseInterstitialsQueue.contains(smallInterstitial)) {
                        cacheHouseInterstitialsQueue.add(smallInterstitial);
                    }
                } else {
                    if(!cacheHouseInterstitialsQueue2.contains(smallInterstitial)) {
                        cacheHouseInterstitialsQueue2.add(smallInterstitial);
                    }
                }
            } else {
                if(canCacheInQueue1(size,index,adObj)) {
                    if(!cacheInterstitialsQueue.contains(smallInterstitial)) {
                        cacheInterstitialsQueue.add(smallInterstitial);
                    }
                } else {
                    if(!cacheInterstitialsQueue2.contains(smallInterstitial)) {
                        cacheInterstitialsQueue2.add(smallInterstitial);
                    }
                }
            }
        }
        else if (adObj instanceof SingleReward) {
            SingleReward mReward = (SingleReward) adObj;
            int index = mReward.getIndex();
            if(canCacheInQueue1(size,index,adObj)) {
                if(!cacheRewardsQueue.contains(mReward)) {
                    cacheRewardsQueue.add(mReward);
                }
            } else {
                if(!cacheRewardsQueue2.contains(mReward)) {
                    cacheRewardsQueue2.add(mReward);
                }
            }
        } else if (adObj instanceof SingleRect) {
            SingleRect mRect = (SingleRect) adObj;
            int index = mRect.getIndex();

            if(canCacheInQueue1(size,index,adObj)) {
                if(!cacheRectsQueue.contains(mRect)) {
                    cacheRectsQueue.add(mRect);
                }
            } else {
                if(!cacheRectsQueue2.contains(mRect)) {
                    cacheRectsQueue2.add(mRect);
                }
            }
        }
    }

    /**
     * Removes the object from both queues of its kind, so callers need not know where it was
     * placed. Null is ignored.
     */
    public synchronized void removeFromQueue(Object adObj) {
        if(adObj == null) {
            return;
        }

        if(adObj instanceof SingleBanner) {
            if(cacheBannersQueue.contains(adObj)) {
                cacheBannersQueue.remove(adObj);
            }
            if(cacheBannersQueue2.contains(adObj)) {
                cacheBannersQueue2.remove(adObj);
            }
        }
        if(adObj instanceof SingleInterstitial) {
            if(((SingleInterstitial) adObj).getType() != SingleInterstitial.TYPE_HOUSE_ADS) {
                if(cacheInterstitialsQueue.contains(adObj)) {
                    cacheInterstitialsQueue.remove(adObj);
                }
                if(cacheInterstitialsQueue2.contains(adObj)) {
                    cacheInterstitialsQueue2.remove(adObj);
                }
            } else {
                if(cacheHouseInterstitialsQueue.contains(adObj)) {
                    cacheHouseInterstitialsQueue.remove(adObj);
                }
                if(cacheHouseInterstitialsQueue2.contains(adObj)) {
                    cacheHouseInterstitialsQueue2.remove(adObj);
                }
            }
        }
        if(adObj instanceof SingleReward) {
            if(cacheRewardsQueue.contains(adObj)) {
                cacheRewardsQueue.remove(adObj);
            }
            if(cacheRewardsQueue2.contains(adObj)) {
                cacheRewardsQueue2.remove(adObj);
            }
        }
        if(adObj instanceof SingleRect) {
            if(cacheRectsQueue.contains(adObj)) {
                cacheRectsQueue.remove(adObj);
            }
            if(cacheRectsQueue2.contains(adObj)) {
                cacheRectsQueue2.remove(adObj);
            }
        }
    }

    /**
     * True when no request was made yet (-1) or at least mQ1Q2Interval seconds have passed. With
     * the default 3, a request at 10000 ms allows the next one from 13000 ms.
     */
    private boolean canDoAdsReq(long lastReqTime) {
        return lastReqTime == -1 || (System.currentTimeMillis() - lastReqTime) >= mQ1Q2Interval * 1000;
    }

    /**
     * Tries the head of a banner queue. In the background, or when the banner is not active,
     * nothing changes and the same object is tried again on the next tick. If pickFromQueue
     * returns true, the object leaves both queues; if false, it stays at the head.
     */
    private void doBannerReq(SingleBanner adObj,int queueIndex) {
        //如果在前台
        if(!CustomActivityManager.getInstance().isAppBackground()) {
            if(adObj.isActive()) {
                if(adObj.pickFromQueue(queueIndex)) {
                    TLog.d("BannerLog","Ad_"  + ( adObj.getIndex() + 1) + " is removed from queue_" + queueIndex);
                    removeFromQueue(adObj);
                } else {
                    TLog.d("BannerLog","Ad_"  + ( adObj.getIndex() + 1) + " can not be removed from queue_" + queueIndex +",since request was canceled!");
                }
            }
        } else {
            TLog.d("BannerLog","App in background? Queue_"  + queueIndex + "'s timer keeps running to wait for Banner Ads resume!");
        }
    }

    /**
     * Same flow as doBannerReq for normal and house interstitials, logging under the tag
     * SingleInterstitial gives for this object.
     */
    private void doInterstitialReq(SingleInterstitial adObj,int queueIndex) {
        String tag = SingleInterstitial.getLogTag(adObj);
        //如果在前台
        if(!CustomActivityManager.getInstance().isAppBackground()) {
            if(adObj.isActive()) {
                if(adObj.pickFromQueue(queueIndex)) {
                    removeFromQueue(adObj);
                    TLog.d(tag,"Ad_"  + (adObj.getIndex() + 1) + " is removed from queue_" + queueIndex);
                } else {
                    TLog.d(tag,"Ad_"  + (adObj.getIndex() + 1) + " can not be removed from queue_" + queueIndex + ",since request was canceled!");
                }
            }
        } else {
            TLog.d(tag,"App in background? Queue_"  + queueIndex + "'s timer keeps running to wait for Interstitial Ads resume!");
        }
    }

    /**
     * Does not check whether the app is in the foreground. It records the request time whenever
     * pickFromQueue returns true, but removes the reward from its queues only if it is also
     * active, so an inactive one stays queued.
     */
    private void doRewardReq(SingleReward adObj) {
        if(adObj.pickFromQueue()) {
            mRewardLastReqTime = System.currentTimeMillis();
            if(adObj.isActive()) {
                removeFromQueue(adObj);
            }
        }
    }

    /**
     * Same rule as doRewardReq, applied to rect ads.
     */
    private void doRectReq(SingleRect adObj) {
        if(adObj.pickFromQueue()) {
            mRectLastReqTime = System.currentTimeMillis();
            if(adObj.isActive()) {
                removeFromQueue(adObj);
            }
        }
    }

    /**
     * Serves queue 1 for banner-style formats, handling at most the head element per tick. An
     * empty queue is skipped, so the timer keeps firing with nothing to do.
     */
    private void handleBannerRequestInQueue(int adType) {
        switch (adType) {
            case AD_BANNER:
                if (!cacheBannersQueue.isEmpty()) {
                    SingleBanner adObj = cacheBannersQueue.get(0);
                    doBannerReq(adObj, 1);
                }
                break;
            case AD_RECT:
                if (!cacheRectsQueue.isEmpty()) {
                    SingleRect adObj = cacheRectsQueue.get(0);
                    doRectReq(adObj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Queue-2 counterpart. Banners are requested with queue index 2, so pickFromQueue and the logs
     * know which queue served them.
     */
    private void handleBannerRequestInQueue2(int adType) {
        switch (adType) {
            case AD_BANNER:
                if (!cacheBannersQueue2.isEmpty()) {
                    SingleBanner adObj = cacheBannersQueue2.get(0);
                    doBannerReq(adObj, 2);
                }
                break;
            case AD_RECT:
                if (!cacheRectsQueue2.isEmpty()) {
                    SingleRect adObj = cacheRectsQueue2.get(0);
                    doRectReq(adObj);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Serves queue 1 of interstitial, house interstitial or reward, chosen by the AD_ flag that
     * handleMessage passes.
     */
    private void handleInterstitialRequestInQueue(int adType) {
        switch (adType) {
            case AD_INTERSTITIAL:
                if(!cacheInterstitialsQueue.isEmpty()) {
                    SingleInterstitial adObj = cacheInterstitialsQueue.get(0);
                    doInterstitialReq(adObj,1);
                }
                break;
            case AD_HOUSE_INTERSITIAL:
                if(!cacheHouseInterstitialsQueue.isEmpty()) {
                    SingleInterstitial adObj = cacheHouseInterstitialsQueue.get(0);
                    doInterstitialReq(adObj,1);
                }
                 break;
            case AD_REWARDED:
                if(!cacheRewardsQueue.isEmpty()) {
                    SingleReward adObj = cacheRewardsQueue.get(0);
                    doRewardReq(adObj);
                }
                 break;
            default:
                break;
        }
    }

    /**
     * Queue-2 counterpart. Interstitials go out with queue index 2.
     */
    private void handleInterstitialRequestInQueue2(int adType) {
        switch (adType) {
            case AD_INTERSTITIAL:
                if(!cacheInterstitialsQueue2.isEmpty()) {
                    SingleInterstitial adObj = cacheInterstitialsQueue2.get(0);
                    doInterstitialReq(adObj,2);
                }
                break;
            case AD_HOUSE_INTERSITIAL:
                if(!cacheHouseInterstitialsQueue2.isEmpty()) {
                    SingleInterstitial adObj = cacheHouseInterstitialsQueue2.get(0);
                    doInterstitialReq(adObj,2);
                }
                 break;
            case AD_REWARDED:
                if(!cacheRewardsQueue2.isEmpty()) {
                    SingleReward adObj = cacheRewardsQueue2.get(0);
                    doRewardReq(adObj);
                }
                 break;
            default:
                break;
        }
    }

    /**
     * Purges, cancels and nulls each timer so a later init call creates a new one. It then removes
     * pending messages and drops the Handler, so timer ticks still in flight see null and send
     * nothing. Queued ad objects are kept.
     */
    private void releaseTimerAndHandler() {
        if (mBannerQueue1Timer != null) {
            mBannerQueue1Timer.purge();
            mBannerQueue1Timer.cancel();
            mBannerQueue1Timer = null;
        }
        if (mBannerQueue2Timer != null) {
            mBannerQueue2Timer.purge();
            mBannerQueue2Timer.cancel();
            mBannerQueue2Timer = null;
        }
        if (mInterstitialQueue1Timer != null) {
            mInterstitialQueue1Timer.purge();
            mInterstitialQueue1Timer.cancel();
            mInterstitialQueue1Timer = null;
        }
        if (mInterstitialQueue2Timer != null) {
            mInterstitialQueue2Timer.purge();
            mInterstitialQueue2Timer.cancel();
            mInterstitialQueue2Timer = null;
        }
        if (mHouseInterstitialQueue1Timer != null) {
            mHouseInterstitialQueue1Timer.purge();
            mHouseInterstitialQueue1Timer.cancel();
            mHouseInterstitialQueue1Timer = null;
        }
        if (mHouseInterstitialQueue2Timer != null) {
            mHouseInterstitialQueue2Timer.purge();
            mHouseInterstitialQueue2Timer.cancel();
            mHouseInterstitialQueue2Timer = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(MSG_BANNER_REQUEST_1);
            mHandler.removeMessages(MSG_BANNER_REQUEST_2);
            mHandler.removeMessages(MSG_INTERSTITIAL_REQUEST_1);
            mHandler.removeMessages(MSG_INTERSTITIAL_REQUEST_2);
            mHandler.removeMessages(MSG_HOUSE_INTERSTITIAL_REQUEST_1);
            mHandler.removeMessages(MSG_HOUSE_INTERSTITIAL_REQUEST_2);
            mHandler = null;
        }

    }

    /**
     * Starts both queue timers for banners, interstitials or house interstitials. Calling it again
     * for the same flag creates no second timer, and other flags start nothing.
     */
    public void startQueueTimer(int adType) {
        switch (adType) {
            case AD_BANNER:
                initBannerQueueTimer();
                break;
            case AD_INTERSTITIAL:
                initInterstitialQueueTimer();
                break;
            case AD_HOUSE_INTERSITIAL:
                initHouseInterstitialQueueTimer();
                break;
        }
    }


    /**
     * Copies the remote periods over the current values each time a timer group is set up. Without
     * a remote config, the defaults stay.
     */
    private void initAllIntervalValues() {
        if (mAdsRemoteConfig != null) {
            mQ1Q2Interval = mAdsRemoteConfig.getRequestTimeInterval();
            mBannerQ1Interval = mAdsRemoteConfig.getBannerQueueTimer1();
            mBannerQ2Interval = mAdsRemoteConfig.getBannerQueueTimer2();
            mInterstitialQ1Interval = mAdsRemoteConfig.getInterstitalQueueTimer1();
            mInterstitialQ2Interval = mAdsRemoteConfig.getInterstitalQueueTimer2();
        }
    }
    private void initBannerQueueTimer() {
        initAllIntervalValues();

        if (mBannerQueue1Timer == null) {
            mBannerQueue1Timer = new Timer();
            // Fires on the Timer's own thread and only posts a message, so the queue work runs on
            // the main looper. The first run comes one full period after creation; e.g. an
            // interval of 10 gives a 10000 ms delay, then every 10000 ms. A period of zero or less
            // makes scheduleAtFixedRate throw IllegalArgumentException.
            mBannerQueue1Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_BANNER_REQUEST_1);
                    }
                }
            }, getFirstTime(mBannerQ1Interval), mBannerQ1Interval * 1000);
        }

        if (mBannerQueue2Timer == null) {
            mBannerQueue2Timer = new Timer();
            mBannerQueue2Timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_BANNER_REQUEST_2);
                    }
                }
            }, getFirstTime(mBannerQ2Interval), mBannerQ2Interval * 1000);
        }
    }
    private void initInterstitialQueueTimer() {
        initAllIntervalValues();
        // Each queue has its own Timer, so queue 1 and queue 2 tick independently at their own
        // periods.
        if(mInterstitialQueue1Timer == null) {
            mInterstitialQueue1Timer = new Timer();
            mInterstitialQueue1Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_INTERSTITIAL_REQUEST_1);
                    }
                }
            }, getFirstTime(mInterstitialQ1Interval),mInterstitialQ1Interval * 1000);
        }
        if(mInterstitialQueue2Timer == null) {
            mInterstitialQueue2Timer = new Timer();
            mInterstitialQueue2Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_INTERSTITIAL_REQUEST_2);
                    }
                }
            }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000);
        }
    }

    /**
     * House interstitial queues are paced with the normal interstitial periods.
     */
    private void initHouseInterstitialQueueTimer() {
        initAllIntervalValues();

        if(mHouseInterstitialQueue1Timer == null) {
            mHouseInterstitialQueue1Timer = new Timer();
            mHouseInterstitialQueue1Timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_HOUSE_INTERSTITIAL_REQUEST_1);
                    }
                }
            }, getFirstTime(mInterstitialQ1Interval), mInterstitialQ1Interval * 1000);
        }

        if(mHouseInterstitialQueue2Timer == null) {
            mHouseInterstitialQueue2Timer = new Timer();
            mHouseInterstitialQueue2Timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if(mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_HOUSE_INTERSTITIAL_REQUEST_2);
                    }
                }
            }, getFirstTime(mInterstitialQ2Interval), mInterstitialQ2Interval * 1000);
        }

    }
    /**
     * Creates whichever of the six timers are missing. recoveryAds uses it, so banner,
     * interstitial and house timers all restart even if only some were started before.
     */
    private void initTimers() {
        initBannerQueueTimer();
        initInterstitialQueueTimer();
        initHouseInterstitialQueueTimer();
    }

    /**
     * Creates the main-looper Handler once. Each message code selects one queue handler, and
     * unknown codes are ignored.
     */
    private void initHandler() {
        if(mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_BANNER_REQUEST_1:
                            handleBannerRequestInQueue(AD_BANNER);
                            break;
                        case MSG_BANNER_REQUEST_2:
                            handleBannerRequestInQueue2(AD_BANNER);
                            break;
                        case MSG_INTERSTITIAL_REQUEST_1:
                            handleInterstitialRequestInQueue(AD_INTERSTITIAL);
                            break;
                        case MSG_INTERSTITIAL_REQUEST_2:
                            handleInterstitialRequestInQueue2(AD_INTERSTITIAL);
                            break;
                        case MSG_HOUSE_INTERSTITIAL_REQUEST_1:
                            handleInterstitialRequestInQueue(AD_HOUSE_INTERSITIAL);
                            break;
                        case MSG_HOUSE_INTERSTITIAL_REQUEST_2:
                            handleInterstitialRequestInQueue2(AD_HOUSE_INTERSITIAL);
                            break;
                    }
                }
            };
        }

    }
    /**
     * Does nothing unless interruptAds ran. The Handler is created before the timers so their
     * first ticks have a target, and then each format manager resumes its requests.
     */
    public void recoveryAds() {
        if(mAdsInterrupted) {

            mAdsInterrupted = false;

            initHandler();

            initTimers();

            BannerAds.getInstance().recoveryRequests();

            InterstitialAds.getInstance().recoveryRequests();

            HouseInterstitialAds.getInstance().recoveryRequests();

            RectAds.getInstance().recoveryRequests();

            RewardedAds.getInstance().recoveryRequests();

        }
    }

    /**
     * Stops the timers and Handler first, so no queue tick fires while the managers pause their
     * requests. A second call does nothing.
     */
    public void interruptAds() {
        if(!mAdsInterrupted) {
            mAdsInterrupted = true;
            releaseTimerAndHandler();
            BannerAds.getInstance().interruptRequests();
            InterstitialAds.getInstance().interruptRequests();
            HouseInterstitialAds.getInstance().interruptRequests();
            RectAds.getInstance().interruptRequests();
            RewardedAds.getInstance().interruptRequests();
        }
    }

    public boolean isAdsInterrupted() {
        return mAdsInterrupted;
    }

    /**
     * Initial delay in milliseconds equal to one period; e.g. 10 seconds gives 10000.
     */
    private long getFirstTime(int currentInterval) {
        return currentInterval * 1000;
    }

}
