/*
 * Tests UnityPlayerActivity, the launcher that puts the Unity player into its content view and
 * wires the SDK's Unity message listeners. It forwards life-cycle, memory, configuration, focus
 * and input events to the player and filters which intents may start. The player in this
 * environment records what reaches it as UnityPlayer log lines, so unity() and count() read those
 * lines. Each test sets up its own controller; teardown destroys it unless the test already did,
 * and destroys InternalInterfaceManager so the next launch rebuilds it.
 */
package com.zenbevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdsManager;
import com.common.android.ads.RewardedIntentActivity;
import com.common.android.ads.platform.AdsMsg;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeInterstitialActivity;
import com.common.android.ads.tools.AdsTools;
import com.common.android.system.SystemFunction;
import com.common.android.utils.CustomActivityManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The launcher activity hosts the Unity player and forwards its life and input to it. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Built but not yet created; each test calls setup itself.
     */
    private final ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class);

    @After
    public void tearDown() {
        // Skips the destroy sequence for tests that already ended the activity.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        InternalInterfaceManager.destroy();
    }

    private static List<String> unity() {
        return ShadowLog.getLogsForTag("UnityPlayer").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static long count(String msg) {
        // Counts exact matches only, so the same message with other arguments is not counted.
        return unity().stream().filter(msg::equals).count();
    }

    @Test
    public void launchPutsUnityOnScreenAndSetsTheSdkUp() {
        UnityPlayerActivity activity = controller.setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Unity player is the content view's first child; the black cover in the next test is
        // added beside it.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertSame(activity, CustomActivityManager.getInstance().getMainActivity());
        assertNotNull(SystemFunction.getInstance());
        // Launch registers the activity for banner and rect ads, and destroy unregisters it, as
        // the lifecycle test checks.
        assertTrue(AdsTools.isContextRegisteredForBanner(activity));
        assertTrue(AdsTools.isContextRegisteredForRect(activity));

        // The Unity message listener is installed for the services and the ads: answers reach
        // UnityPlayer.UnitySendMessage.
        InternalInterfaceManager.getInstance().getUnityMessageListener().sendMessage("[GlobalManager]", "OnTest", "{}");
        assertEquals(1, count("UnitySendMessage [GlobalManager] OnTest {}"));
        AdsManager.getInstance().getUnityMsgLister().sendMessage("[AdsManager]", "OnTest", "{}");
        assertEquals(1, count("UnitySendMessage [AdsManager] OnTest {}"));

        // Activity results reach InternalInterfaceManager: the share chooser's answer.
        InternalInterfaceManager.getInstance().setGameObjectName("[GlobalManager]");
        // Feeding RESULT_OK for the chooser back through the activity is what produces the success
        // message, so activity results must reach the manager.
        InternalInterfaceManager.getInstance().shareImageTo(1, new byte[]{1, 2, 3}, null, "shot.png");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(1, count("UnitySendMessage [GlobalManager] OnShareSuccessed {\"share_type\":\"0\"}"));

        // The rate-us dialog is off: rateUs goes straight to the store, with no dialog.
        InternalInterfaceManager.getInstance().rateUs();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // With no Play store app the market link only toasts, yet the app is still marked as
        // rated.
        assertEquals("Google Play store is not installed!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(InternalInterfaceManager.getInstance().isRated());

        // checkNetwork(false): no network check and no loading view at start.
        assertFalse(InternalInterfaceManager.getInstance().isAllowedToCheckNetwork());
        // Network readiness stays false because no check ran.
        assertFalse(InternalInterfaceManager.getInstance().isNetworkIsReady());
    }

    @Test
    public void lifecycleReachesUnityWithTheBlackCover() {
        UnityPlayerActivity activity = controller.setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);

        // Without canShowAd no cover is added.
        controller.pause();
        assertEquals(1, content.getChildCount());
        controller.resume();
        // setup already sent one resume and one foreground message, so one pause and resume gives
        // counts of 1, 2 and 2.
        assertEquals(1, count("pause"));
        assertEquals(2, count("resume"));
        assertEquals(2, count("UnitySendMessage [GlobalManager] OnApplicationWillEnterForeground "));

        // With it, a black cover stays over the game until 1.5 s after the resume.
        activity.setCanShowAd(true);
        controller.pause().stop();
        // Stopping while ads are allowed adds the cover as a second child of the content view.
        assertEquals(2, content.getChildCount());
        controller.restart().resume();
        assertEquals(3, count("UnitySendMessage [GlobalManager] OnApplicationWillEnterForeground "));
        // At 1400 ms the cover is still there; 200 ms more passes the delay and removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(2, content.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, content.getChildCount());

        // Back from another activity of the app: no foreground message, the cover goes at once.
        controller.pause();
        ActivityController<RewardedIntentActivity> ad = Robolectric.buildActivity(RewardedIntentActivity.class).setup();
        // Pausing the ad activity before main resumes records an in-app switch, so the foreground
        // count stays at 3.
        ad.pause();
        controller.resume();
        assertEquals(3, count("UnitySendMessage [GlobalManager] OnApplicationWillEnterForeground "));
        assertEquals(1, content.getChildCount());
        ad.stop().destroy();

        activity.onLowMemory();
        activity.onTrimMemory(10);
        activity.onTrimMemory(15);
        // Of the three memory calls, only two reach the player as lowMemory.
        assertEquals(2, count("lowMemory"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // The player receives the orientation value, which is 2 for landscape.
        assertEquals(1, count("configurationChanged 2"));
        activity.onWindowFocusChanged(false);
        assertEquals(1, count("windowFocusChanged false"));

        controller.pause().stop().destroy();
        // Destroy sends quit to the player, clears the main activity and unregisters the ad
        // contexts.
        assertEquals(1, count("quit"));
        assertNull(CustomActivityManager.getInstance().getMainActivity());
        assertFalse(AdsTools.isContextRegisteredForBanner(activity));
        assertFalse(AdsTools.isContextRegisteredForRect(activity));
    }

    @Test
    public void inputGoesToUnity() {
        UnityPlayerActivity activity = controller.setup().get();
        long now = SystemClock.uptimeMillis();
        // A multiple-character key event, a back press and a back release all return true, and the
        // back press does not finish the activity, so it goes to the player.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(now, "ab", 0, 0)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        MotionEvent motion = MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1, 1, 0);
        motion.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.onGenericMotionEvent(motion));
        // Five injected events: the three keys, the touch and the mouse hover.
        assertEquals(5, unity().stream().filter(m -> m.startsWith("injectEvent")).count());
    }

    @Test
    public void shareDataPathAndMarketIntentsAreNotStarted() {
        UnityPlayerActivity activity = controller.setup().get();
        RewardedIntentActivity rewarded = Robolectric.buildActivity(RewardedIntentActivity.class).setup().get();
        DfpVideoNativeInterstitialActivity video = Robolectric.buildActivity(DfpVideoNativeInterstitialActivity.class).setup().get();
        // Share, web-page and market intents started from any of the three activities are dropped,
        // so the shadow records nothing.
        Intent[] blocked = {
                new Intent(Intent.ACTION_SEND),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/page")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.b")),
        };
        for (Intent intent : blocked) {
            activity.startActivity(intent);
            rewarded.startActivity(intent);
            video.startActivity(intent);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNull(shadowOf(rewarded).getNextStartedActivity());
            assertNull(shadowOf(video).getNextStartedActivity());
        }
        // A null intent is ignored without throwing.
        activity.startActivity(null);
        rewarded.startActivity(null);
        video.startActivity(null);
        // A view intent for a bare host link passes through as the same instance, unlike the link
        // with a path above.
        Intent plain = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid"));
        activity.startActivity(plain);
        rewarded.startActivity(plain);
        video.startActivity(plain);
        assertSame(plain, shadowOf(activity).getNextStartedActivity());
        assertSame(plain, shadowOf(rewarded).getNextStartedActivity());
        assertSame(plain, shadowOf(video).getNextStartedActivity());
    }

    @Test
    public void platformCodeAndDebugModeComeFromMetaDataAndDebugSilencesEvents() throws Exception {
        UnityPlayerActivity activity = controller.setup().get();
        // Platform code and debug mode follow the meta-data at each call, so the change below
        // takes effect at once.
        assertEquals(32, activity.getPlatformCode());
        assertFalse(activity.getDebugMode());
        assertTrue(activity.enableEvent());

        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // Debug mode turns analytics events off, so the FirebaseAnalytics log does not grow for an
        // ads event.
        info.metaData.putBoolean("DebugMode", true);
        assertTrue(activity.getDebugMode());
        assertFalse(activity.enableEvent());
        int before = ShadowLog.getLogsForTag("FirebaseAnalytics").size();
        AdsMsg.sendAdsEvent(AdsMsg.AD_EVENT_REQUEST, "unit-1");
        assertEquals(before, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        // Resetting DebugMode lets quitGame's session_end event be logged.
        info.metaData.putBoolean("DebugMode", false);

        // quitGame ends the analytics session, then finishes.
        activity.quitGame();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("session_end")));
        assertTrue(activity.isFinishing());
    }
}
