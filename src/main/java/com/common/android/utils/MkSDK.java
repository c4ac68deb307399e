/*
 * Applies one Builder's settings across the SDK. init keeps the builder in the singleton and
 * passes each setting to the helper that owns it, and later calls read that kept builder.
 * preProcess, called from the main activity after init, starts the network check, the user-data
 * sync behind a CDN check, and the ad SDKs. getStoreUrl and getApplication fall back to defaults
 * while no builder is kept.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.system.SystemFunction;

/**
 * The SDK's start: MkSDK.init(builder) from Application.onCreate puts each builder setting in
 * effect.
 */
public class MkSDK {
    /** Store codes (meta-data PlatformCode): Amazon opens amzn:// links, every other code market:// links. */
    public static final int STORE_GOOGLE_PLAY = 32;
    public static final int STORE_AMAZON = 33;

    private static MkSDK instance;

    /**
     * Set only by init; preProcess reads its fields directly, so init must run first.
     */
    private Builder builder;

    public static synchronized MkSDK getInstance() {
        if (instance == null) {
            instance = new MkSDK();
        }
        return instance;
    }

    public static void init(Builder builder) {
        MkSDK sdk = getInstance();
        sdk.builder = builder;
        // The application context is taken from whatever context the builder was given.
        CustomActivityManager.getInstance().setApplicationContext(builder.context);
        AppPlateform.setPlateform(builder.appPlatform);
        TLog.setDebugMode(builder.debugMode);
        // Both branches exist so that a later init with the flag off turns ads events off again.
        if (builder.enableAdsEvent) {
            AdsMsg.enableAdsEvent();
        } else {
            AdsMsg.disableAdsEvent();
        }
        // With needIAP false, the purchase helper is not initialised here at all.
        if (builder.needIAP) {
            SSCIAPHelper.init();
        }
        // Remote config is replaced only when enabled; otherwise the ads manager keeps what it
        // already had.
        if (builder.enableRemoteConfig) {
            AdsManager.getInstance().setRemoteConfig(AdsRemoteConfig.fromLocalConfig());
        }
    }

    /** The listener through which the SDK's answers reach the Unity game. */
    public void setUnityMessageListener(UnityMessageListener listener) {
        // One listener serves both managers, so answers from either one reach the same game code.
        InternalInterfaceManager.getInstance().setUnityMessageListener(listener);
        AdsManager.getInstance().setUnityMsgLister(listener);
    }

    /**
     * Runs from the main activity's onCreate: the network check (with or without the loading
     * view) and the user data sync, as the builder asked, and the start of the ad SDKs.
     */
    public void preProcess(Activity activity) {
        final InternalInterfaceManager manager = InternalInterfaceManager.getInstance();
        // The builder's flag is written before the check below asks whether checking is allowed.
        NetworkUtil.getInstance(activity).setAllowedToCheckNetwork(builder.checkNetwork);
        // The check is skipped while no SystemFunction instance exists.
        if (manager.isAllowedToCheckNetwork() && SystemFunction.getInstance() != null) {
            SystemFunction.getInstance().checkNetwork(builder.showNetworkCheckingProgress);
        }
        if (builder.needDataSync && manager.isAllowedUserDataSync()) {
            // User-data sync starts only once the CDN check has reported; the reported type itself
            // is not used here.
            manager.checkCDN(new NetworkUtil.CDNCheckListener() {
                @Override
                public void onCDNChecked(int cdnType) {
                    manager.userDataSync();
                }
            });
        }
        // Ad SDKs start regardless of the network and sync flags.
        AdsManager.getInstance().initMediationAdsSDKs();
    }

    public Application getApplication() {
        return builder == null ? null : builder.application;
    }

    /** The store page of a package, in the store of the builder's store code. */
    public String getStoreUrl(String packageName) {
        if (builder != null && builder.appStoreCode == STORE_AMAZON) {
            return "amzn://apps/android?p=" + packageName;
        }
        return "market://details?id=" + packageName;
    }

    /** The store code from the manifest meta-data PlatformCode (32 when unreadable). */
    public static int getPlatformCode(Context context) {
        return AdsTools.getStoreCode(context);
    }

    /** Debug mode from the manifest meta-data DebugMode. */
    public static boolean getDebugMode(Context context) {
        return Utils.isDebug(context);
    }

    /**
     * Collects the settings for init. Each setter returns the builder for chaining; unset flags
     * stay false, the platform starts as Android and the store code as 32.
     */
    public static class Builder {
        /**
         * Required by init, which takes the application context from it.
         */
        private final Context context;
        /**
         * Kept only for getApplication, which gives null when it was never set.
         */
        private Application application;
        private int appPlatform = AppPlateform.PLATFORM_ANDROID;
        private int appStoreCode = STORE_GOOGLE_PLAY;
        private boolean checkNetwork;
        private boolean showNetworkCheckingProgress;
        private boolean debugMode;
        private boolean needDataSync;
        private boolean needIAP;
        private boolean enableAdsEvent;
        private boolean enableRemoteConfig;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder appPlatform(int platform) {
            this.appPlatform = platform;
            return this;
        }

        public Builder appStoreCode(int storeCode) {
            this.appStoreCode = storeCode;
            return this;
        }

        public Builder checkNetwork(boolean check) {
            this.checkNetwork = check;
            return this;
        }

        public Builder needShowNetwrokCheckingProgress(boolean show) {
            this.showNetworkCheckingProgress = show;
            return this;
        }

        public Builder debugMode(boolean debug) {
            this.debugMode = debug;
            return this;
        }

        public Builder needDataSync(boolean need) {
            this.needDataSync = need;
            return this;
        }

        public Builder needIAP(boolean need) {
            this.needIAP = need;
            return this;
        }

        public Builder enableAdsEvent(boolean enable) {
            this.enableAdsEvent = enable;
            return this;
        }

        public Builder enableRemoteConfig(boolean enable) {
            this.enableRemoteConfig = enable;
            return this;
        }
    }
}
