/*
 * Checks the start-up MyApplication performs when Robolectric creates it, then what a full
 * MkSDK.init with network check, data sync and remote config does once the Unity activity
 * launches. Results come from shared singletons and from Robolectric's log, dialog and activity
 * shadows. Log tags are InternalManager for debug lines, FirebaseAnalytics for ad events,
 * UnityPlayer for Unity messages and MobileAds for ad SDK start-up. The last test re-initialises
 * the SDK in debug mode and destroys the singletons at the end, so later tests rebuild them.
 */
package com.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;

import org.robolectric.RuntimeEnvironment;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.ads.AdsRemoteConfig;
import com.common.android.ads.RewardedIntentActivity;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The application as Android creates it registers AppManager and starts the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsTheSdkWithItsSettings() {
        // Robolectric creates the manifest's application class, and the SDK and the activity
        // manager both hold that same instance.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MkSDK.getInstance().getApplication());
        assertSame(app, CustomActivityManager.getInstance().getApplicationContext());
        // The default start-up marks the app's platform as Unity.
        assertTrue(AppPlateform.isUnity3D());
        assertNotNull(SSCIAPHelper.getInstance());
        // debugMode(false): TLog's debug lines stay silent.
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "{}");
        // No InternalManager line for the config update shows that debug logging is off. The third
        // test sees such a line once debugMode(true) is set.
        assertTrue(ShadowLog.getLogsForTag("InternalManager").isEmpty());

        // enableAdsEvent(true), DebugMode false: an ads event reaches Firebase Analytics.
        AdsMsg.sendAdsEvent(AdsMsg.AD_EVENT_REQUEST, "unit-1");
        // The event is logged under the name ads_request, with the unit id among its parameters.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.startsWith("ads_request") && l.msg.contains("unit-1")));
    }

    @Test
    public void appManagerFeedsTheActivityRecord() {
        CustomActivityManager manager = CustomActivityManager.getInstance();
        // setup runs create through resume, so this activity becomes the top one and the app
        // counts as foreground.
        ActivityController<RewardedIntentActivity> main = Robolectric.buildActivity(RewardedIntentActivity.class).setup();
        assertSame(main.get(), manager.getTopActivity());
        assertFalse(manager.isAppBackground());
        // A first resume with no earlier switch is not counted as in-app.
        assertFalse(manager.resumeFromInAppActivity(main.get()));

        // Another activity of the app opens over it and closes; clearRecord forgets that switch.
        main.pause();
        ActivityController<RewardedIntentActivity> web = Robolectric.buildActivity(RewardedIntentActivity.class).setup();
        // Opening a second activity is not reported as a return either.
        assertFalse(manager.resumeFromInAppActivity(web.get()));
        web.pause();
        manager.clearRecord();
        main.resume();
        // With the record cleared, resuming main after web is not reported as in-app.
        assertFalse(manager.resumeFromInAppActivity(main.get()));
        web.stop().destroy();
        // Destroying web leaves main as the top activity, even though web was created after it.
        assertSame(main.get(), manager.getTopActivity());

        // Through the background the resume is not in-app.
        main.pause().stop();
        // Stopping the only visible activity marks the app as in the background.
        assertTrue(manager.isAppBackground());
        main.restart().resume();
        assertFalse(manager.resumeFromInAppActivity(main.get()));
        main.pause().stop().destroy();
        assertTrue(manager.isAppBackground());
        Activity none = manager.getTopActivity();
        // Once every activity is destroyed there is no top activity.
        assertEquals(null, none);
    }

    @Test
    public void preProcessRunsTheNetworkCheckAndTheDataSyncTheBuilderAsksFor() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        InternalInterfaceManager.updateLocalJsonConfig(AdsRemoteConfig.LOCAL_CONFIG_KEY, "{\"admob_app_id\":\"ca-app-pub-remote\"}");
        // A new Builder replaces the application's settings: Amazon store code, network check with
        // its progress view, data sync, remote config and debug mode.
        MkSDK.init(new MkSDK.Builder(app).setApplication(app).appPlatform(4).appStoreCode(MkSDK.STORE_AMAZON)
                .checkNetwork(true).needShowNetwrokCheckingProgress(true).needDataSync(true).enableRemoteConfig(true)
                .debugMode(true));
        // The AdMob id is read from the local remote config written just before init.
        assertEquals("ca-app-pub-remote", AdsManager.getInstance().getRemoteConfig().getAdmobAppID());
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "{}");
        // With debug mode on, the config update is now logged as key : value.
        assertTrue(ShadowLog.getLogsForTag("InternalManager").stream().anyMatch(l -> l.msg.equals("common_key : {}")));
        // Unity messages are addressed to this object name, which the log lines below include.
        InternalInterfaceManager.getInstance().setGameObjectName("[GlobalManager]");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        // The network check ran behind the loading view.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertTrue(InternalInterfaceManager.getInstance().isNetworkIsReady());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.equals("UnitySendMessage [GlobalManager] OnNetworkIsReady ")));
        // The store code: the app's store page opens in the Amazon store.
        InternalInterfaceManager.getInstance().go2MarketDetail();
        ShadowLooper.idleMainLooper();
        // The Amazon store code makes go2MarketDetail open an amzn link; the idle runs the start
        // it posted.
        assertEquals("amzn://apps/android?p=com.zenbevio.game", shadowOf(app).getNextStartedActivity().getDataString());
        // The sync answers although this device has no account (nothing is sent to a server).
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("UnityPlayer").stream().noneMatch(l -> l.msg.contains("OnUserDataIsReady")); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(l -> l.msg.contains("OnUserDataIsReady")));
        // preProcess started the ad SDKs with the remote AdMob id.
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(l -> l.msg.contains("ca-app-pub-remote")));
        // Destroying the activity and both singletons keeps this debug-mode setup out of later
        // tests.
        controller.pause().stop().destroy();
        InternalInterfaceManager.destroy();
        AdsManager.destroy();
    }
}
