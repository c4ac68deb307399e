/*
 * Drives the full-screen ad types, interstitial, house interstitial and rewarded, through
 * AdsManager in a Robolectric activity, along with the native units that open their own activity.
 * Each test picks units by remote config, meta data or saved test ids, and start sets up and
 * preloads only the chosen types. The tests then idle the looper and check callback counts,
 * analytics events and log lines. Ads that open a screen are followed by popping the next started
 * Intent, pausing main, building that activity from the Intent, and returning through closeScreen.
 * Timeouts and close delays run on real-time timers, so some tests poll for seconds.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeInterstitialActivity;
import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeInterstitialActivity;
import com.common.android.ads.tools.AdsTools;
import com.common.android.iap_googleplay.MD5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

/** Full-screen ads: interstitials, house interstitials, rewarded videos and the native units. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAndRewardedTest extends AdsTestBase {
    /**
     * The type values are read once from AdType and reused in the showAd and getAdid calls below.
     */
    private static final int INTERSTITIAL = AdType.AdTypeInterstitialAds.getValue();
    private static final int HOUSE = AdType.AdTypeHouseInterstitialAds.getValue();

    /**
     * Loading runs on the looper, so callers idle it themselves and each test chooses how much
     * time passes before its checks.
     */
    private void start(int flags) {
        AdsManager.getInstance().setup(flags, false);
        AdsManager.getInstance().preloadAll();
    }

    /**
     * The shadow pops Intents in start order, so each call returns the newest unread start, or
     * null when nothing was started.
     */
    private Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** The first loaded unit shows; a second call while it shows is show_exist; the closed unit reloads. */
    @Test
    public void interstitialsShowByPriorityAndReloadOnClose() {
        start(AdsManager.AD_INTERSTITIAL);
        idle(1000);
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        android.view.ViewGroup content = main.get().findViewById(android.R.id.content);
        // Right after showAd the content holds two children: the player and the lock mask. One
        // idle lets the ad open and removes the mask.
        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
        // The lock mask covers the Unity player until the ad opens.
        assertEquals(2, content.getChildCount());
        idle(0);
        assertEquals(1, content.getChildCount());
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"3\",\"ad_id\":\"interstitial-unit1\"}"));
        assertEquals("interstitial-unit1", AdsManager.getInstance().getAdid(INTERSTITIAL));
        assertTrue(events("ads_showed").stream().anyMatch(e -> e.contains("ads_id=interstitial-unit1") && e.contains("is_new_creative=1")));
        // A second show while the first ad is open still returns true. The second call_ads_show
        // event records show_exist instead of a new show.
        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
        assertTrue(events("call_ads_show").get(1).contains("show_failed_reason=show_exist"));

        // 1300 ms lets the ad close. Only the closed unit reloads, which makes the third type 3
        // load.
        idle(1300);
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"3\"}"));
        assertEquals(3, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        assertTrue(countLogs("InterstitialLog", "Ad_1 Loaded. ==> Case: [loaded from ads_closed]") == 1);
        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
    }

    /** A loaded ad past its valid time is reloaded when the game asks to show. */
    @Test
    public void anExpiredInterstitialReloadsOnShow() throws Exception {
        // A single Facebook unit gives exactly one load to age.
        remoteConfig("{\"phone_interstitial_ids\":\"FAN-interstitial-unit1\"}");
        start(AdsManager.AD_INTERSTITIAL);
        idle(1000);
        assertEquals(1, count("OnAdsLoaded {\"ad_type\":\"3\"}"));

        // Loaded 30 minutes ago: a Facebook ad is no longer valid.
        java.lang.reflect.Field units = InterstitialAds.getInstance().mInterstitial.getClass().getDeclaredField("mInterstitialAds");
        units.setAccessible(true);
        Object unit = ((List<?>) units.get(InterstitialAds.getInstance().mInterstitial)).get(0);
        java.lang.reflect.Field loadedAt = unit.getClass().getDeclaredField("mValidCounter");
        loadedAt.setAccessible(true);
        loadedAt.setLong(unit, System.currentTimeMillis() / 1000L - 1800);

        // With the backdated time, showAd returns false and reloads the unit, logged as Expired,
        // which makes the second load.
        assertFalse(AdsManager.getInstance().showAd(INTERSTITIAL));
        idle(1000);
        assertEquals(1, countLogs("InterstitialLog", "Case: [loaded from Expired]"));
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
    }

    /** An ad that does not open within 6 s (a timer: real time) fails and the next unit is requested. */
    @Test
    public void aShowTimeoutMovesToTheNextUnit() throws Exception {
        start(AdsManager.AD_INTERSTITIAL);
        idle(0);
        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
        // The main looper does not run, so the ad's "opened" never arrives.
        String next = "Requesting Ad_2. ==> Case: [request from show time out, request next ad_2]. Ad Unit id =interstitial-unit2";
        long end = System.nanoTime() + 15_000_000_000L;
        while (!logs("InterstitialLog").contains(next) && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        assertTrue(logs("InterstitialLog").contains(next));
        // Only the first unit's timed-out show counts as failed.
        assertEquals(1, events("ads_show_failed").size());
        assertTrue(events("ads_show_failed").get(0).contains("=interstitial-unit1}"));
    }

    /** The units pause in the background and request again when the app comes back, not after an in-app screen. */
    @Test
    public void interstitialsPauseAndResumeWithTheApp() {
        // The second id has an empty unit, so it fails and is left to be requested again.
        remoteConfig("{\"phone_interstitial_ids\":\"ADMOB-interstitial-unit1,FAN-\"}");
        start(AdsManager.AD_INTERSTITIAL);
        idle(1000);
        main.pause().stop();
        assertTrue(logs("InterstitialLog").contains("App Paused,pause all interstitial ads"));
        // A preload while the app is in the background only logs initiate requests for both units.
        AdsManager.getInstance().preloadAll();
        idle(2000);
        assertEquals(2, countLogs("InterstitialLog", "[request from initiate]"));
        // Coming back from the background requests the failed unit 2 exactly once.
        main.restart().resume();
        assertEquals(1, countLogs("InterstitialLog", "Requesting Ad_2. ==> Case: [request from resume]"));

        // An in-app screen switch follows: main pauses, another activity starts, main stops, then
        // main returns. The resume count stays at 1, so returning from an in-app screen requests
        // nothing.
        main.pause();
        ActivityController<RewardedIntentActivity> screen = Robolectric.buildActivity(RewardedIntentActivity.class).setup();
        main.stop();
        screen.pause();
        main.restart().resume();
        screen.stop().destroy();
        assertEquals(1, countLogs("InterstitialLog", "Requesting Ad_2. ==> Case: [request from resume]"));
    }

    /** House units show by priority (the DFP unit first) and reload on close. */
    @Test
    public void houseInterstitialsShowByPriority() {
        start(AdsManager.AD_HOUSE_INTERSITIAL);
        idle(1000);
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"4\"}"));
        // Two units loaded, and the DFP unit listed first is the one shown.
        assertTrue(AdsManager.getInstance().showAd(HOUSE));
        idle(0);
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"4\",\"ad_id\":\"house-unit1\"}"));
        assertEquals("house-unit1", AdsManager.getInstance().getAdid(HOUSE));
        // 1300 ms lets the house ad close and Ad_1 reload.
        idle(1300);
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"4\"}"));
        assertEquals(1, countLogs("HouseLog", "Ad_1 Loaded. ==> Case: [loaded from ads_closed]"));
    }

    /** A rewarded video watched to its end ends in OnRewarded; the next one is loaded again. */
    @Test
    public void rewardedVideosEndInOnRewarded() throws Exception {
        setMetaData("TestAds", true);
        // Test mode replaces the rewarded ids with a FAN unit and a MOPUB unit, in that order.
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_Rewarded", "FAN-fan-reward,MOPUB-mopub-reward");
        start(AdsManager.AD_REWARDED);
        idle(1000);
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"5\"}"));
        assertTrue(AdsManager.getInstance().showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(0);
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"5\",\"ad_id\":\"fan-reward\"}"));
        // Another 1000 ms lets the video play to its end. The game is rewarded with isskipped 0,
        // the ad closes, and the unit reloads as the third load.
        idle(1000);
        assertEquals(1, count("OnRewarded {\"item_name\":\"fan-reward\",\"amount\":\"1\",\"isskipped\":\"0\"}"));
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"5\"}"));
        assertEquals(3, count("OnAdsLoaded {\"ad_type\":\"5\"}"));
        assertEquals(1, countLogs("RewardedLog", "Ad_1 Loaded. ==> Case: [loaded from ads_closed]"));
    }

    /** Two AdMob units share the app's one AdMob video; the shown unit hears its own events and reloads. */
    @Test
    public void theShownAdmobRewardedUnitGetsItsEvents() throws Exception {
        setMetaData("TestAds", true);
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_Rewarded", "ADMOB-r1,ADMOB-r2");
        start(AdsManager.AD_REWARDED);
        idle(1000);
        // Only r1 expands and only Ad_1 reloads on close, so the unit sharing the video does not
        // take the shown unit's events.
        assertTrue(AdsManager.getInstance().showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(1000);
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"5\",\"ad_id\":\"r1\"}"));
        assertEquals(1, countLogs("RewardedLog", "Ad_1 Loaded. ==> Case: [loaded from ads_closed]"));
    }

    /** The AdMob native unit shows in its own screen, which reports the impression and the close. */
    @Test
    public void admobNativeUnitShowsInItsScreen() {
        // These properties become the native ad's headline and call to action, as the title and
        // button checks below show.
        System.setProperty("ads.native.headline", "Zen garden");
        System.setProperty("ads.native.call_to_action", "Install");
        remoteConfig("{\"phone_interstitial_ids\":\"ADMOB_NATIVE-native-unit\"}");
        start(AdsManager.AD_INTERSTITIAL);
        idle(0);
        assertEquals(1, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        // The bridge keeps the loaded native ad by its unit id for the screen to find.
        assertTrue(AdmobNativeBridge.getInstance().isExists("native-unit"));

        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
        // showAd starts a separate activity through an Intent instead of drawing over main.
        Intent intent = nextStarted();
        assertEquals(AdmobNativeInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        // The screen is built from that same Intent, so it finds the unit. Its setup reports the
        // expansion.
        ActivityController<AdmobNativeInterstitialActivity> screen = Robolectric.buildActivity(AdmobNativeInterstitialActivity.class, intent).setup();
        assertEquals("Zen garden", ((TextView) screen.get().findViewById(R.id.admob_native_title)).getText().toString());
        assertEquals("Install", ((TextView) screen.get().findViewById(R.id.admob_native_call_to_action)).getText().toString());
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"3\",\"ad_id\":\"native-unit\"}"));

        screen.get().findViewById(R.id.admob_native_close).performClick();
        assertTrue(screen.get().isFinishing());
        closeScreen(screen);
        // After the screen is gone, 300 ms lets the close callback arrive and the unit reload.
        idle(300);
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"3\"}"));
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
    }

    /** The video native unit downloads its video from loopback once, plays it, shows the close button late, sends clicks to the store. */
    @Test
    public void videoNativeUnitDownloadsPlaysAndClicks() throws Exception {
        // Binding port 0 on loopback takes a free port. The handler answers every path hit with
        // the same 200 body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            byte[] body = "not really a video".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mp4";
            System.setProperty("ads.template.tmpl.video_url", url);
            System.setProperty("ads.template.tmpl.target_txt", "Get it: market://details?id=com.zenbevio.other");
            // The common key's show_close_button_delay of "2" sets the close button delay to 2 s.
            InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"show_close_button_delay\":\"2\"}");
            remoteConfig("{\"phone_house_interstitial_ids\":\"DFP_VIDEO_NATIVE-video-unit|tmpl\"}");
            // The cache file is named by the MD5 of the URL. Deleting it first forces a real
            // download, so exactly one video_download_success event is expected.
            File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), MD5Util.encodeByMD5(url) + ".mp4");
            cached.delete();

            start(AdsManager.AD_HOUSE_INTERSITIAL);
            // The download does not finish in one idle, so the load is awaited for up to 5 s.
            assertTrue(waitFor(5000, () -> count("OnAdsLoaded {\"ad_type\":\"4\"}") == 1));
            assertTrue(cached.exists());
            assertEquals(1, events("video_download_success").size());

            // Shown, then closed with the close button that appears after 2 s.
            ActivityController<DfpVideoNativeInterstitialActivity> screen = showVideo();
            assertEquals(cached.getAbsolutePath(), shadowOf((VideoView) screen.get().findViewById(R.id.videoVideo)).getVideoPath());
            assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"4\",\"ad_id\":\"video-unit\"}"));
            View close = screen.get().findViewById(R.id.close);
            // At 1900 ms the button is still gone, and 100 ms more reaches the 2 s delay.
            idle(1900);
            assertEquals(View.GONE, close.getVisibility());
            idle(100);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            closeScreen(screen);
            assertEquals(1, events("video_closed").size());
            idle(300);
            assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"4\"}"));

            // Reloaded from the cached file, without a second download; with a common key that has
            // no close delay the close button shows at once; a tap goes to the store.
            assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"4\"}"));
            assertEquals(1, events("video_download_start").size());
            // This common key has no show_close_button_delay, so the button shows with no wait.
            InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"leaderboard\":\"zen-42\"}");
            screen = showVideo();
            idle(0);
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.close).getVisibility());
            screen.get().findViewById(R.id.tmpAdsContainer).performClick();
            // No store app is installed under Robolectric, so the click ends in this toast, yet it
            // still counts as a click and finishes the screen.
            assertEquals("Google Play store is not installed!!!", ShadowToast.getTextOfLatestToast());
            assertEquals(1, count("OnAdsClicked {\"ad_type\":\"4\"}"));
            assertEquals(1, events("video_clicked").size());
            assertTrue(screen.get().isFinishing());
            closeScreen(screen);

            // A close delay that is not a whole number keeps the 5 s default.
            idle(300);
            // "soon" is not a whole number, so the 5 s default applies: the button is gone at 4900
            // ms and visible at 5000 ms.
            InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"show_close_button_delay\":\"soon\"}");
            screen = showVideo();
            idle(4900);
            assertEquals(View.GONE, screen.get().findViewById(R.id.close).getVisibility());
            idle(100);
            assertEquals(View.VISIBLE, screen.get().findViewById(R.id.close).getVisibility());
            closeScreen(screen);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private ActivityController<DfpVideoNativeInterstitialActivity> showVideo() {
        // The house ad must open DfpVideoNativeInterstitialActivity, and main is paused before
        // that screen starts, as on a device.
        assertTrue(AdsManager.getInstance().showAd(HOUSE));
        Intent intent = nextStarted();
        assertEquals(DfpVideoNativeInterstitialActivity.class.getName(), intent.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(DfpVideoNativeInterstitialActivity.class, intent).setup();
    }

    /** The ad's screen goes and the game's activity comes back to the front. */
    private void closeScreen(ActivityController<?> screen) {
        // Same order as Android when a screen on top finishes: the screen pauses, main resumes,
        // then the screen stops and is destroyed.
        screen.pause();
        main.resume();
        screen.stop().destroy();
    }

    /** Unity units register their delegates, and UnityDelegateUtil relays the SDK's events to them. */
    @Test
    public void unityAdsReachTheirUnitsThroughTheDelegates() throws Exception {
        // Delegates are looked up by the part of each id after UNITY-.
        remoteConfig("{\"phone_interstitial_ids\":\"UNITY-video\",\"phone_banner_ids\":\"UNITY-banner,UNITY-banner2\"}");
        setMetaData("Phone Rewarded", "UNITY-reward");
        start(AdsManager.AD_INTERSTITIAL | AdsManager.AD_BANNER | AdsManager.AD_REWARDED);
        idle(1000);
        assertNotNull(UnityDelegateUtil.getUnityAdapterDelegateById("video"));
        assertNotNull(UnityDelegateUtil.getUnityAdapterBannerDelegateById("banner"));
        assertEquals(1, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        assertEquals(1, countLogs("BannerLog", "Ad_1 Loaded."));
        assertEquals(1, countLogs("BannerLog", "Ad_2 Loaded."));

        assertTrue(AdsManager.getInstance().showAd(INTERSTITIAL));
        idle(0);
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"3\",\"ad_id\":\"video\"}"));
        idle(1300);
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"3\"}"));

        // Showing the banner and clicking its first child relays the click through the banner
        // delegate.
        AdsManager.getInstance().showAd(AdType.AdTypeBannerAds.getValue());
        android.view.ViewGroup parent = (android.view.ViewGroup) BannerAds.getInstance().mBanner.getAdView();
        parent.getChildAt(0).performClick();
        assertEquals(1, count("OnAdsClicked {\"ad_type\":\"1\"}"));
        // An id that was never configured has no delegate, and the lookup returns null.
        assertNull(UnityDelegateUtil.getUnityAdapterDelegateById("other"));

        // A rewarded placement that finishes COMPLETED rewards the game.
        assertTrue(AdsManager.getInstance().showAd(AdType.AdTypeRewardedAds.getValue()));
        idle(1000);
        assertEquals(1, count("OnRewarded {\"item_name\":\"reward\",\"amount\":\"1\",\"isskipped\":\"0\"}"));

        // The SDK's errors name no placement: every Unity unit hears of them.
        java.lang.reflect.Field sdk = com.unity3d.ads.UnityAds.class.getDeclaredField("listener");
        sdk.setAccessible(true);
        ((com.unity3d.ads.mediation.IUnityAdsExtendedListener) sdk.get(null)).onUnityAdsError(null, "Video player error");
        assertEquals(1, count("OnAdsFailed {\"ad_type\":\"3\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
        assertEquals(1, count("OnAdsFailed {\"ad_type\":\"5\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
    }

    /** Failed interstitials join the queues by the remote index list and are served by the queue timers. */
    @Test
    public void failedInterstitialsAreQueuedByTheRemoteIndexList() throws Exception {
        // The index list [2] puts unit 2 in queue 1, and the unlisted unit 1 goes to queue 2. Both
        // ids have empty units, so both fail.
        remoteConfig("{\"phone_interstitial_ids\":\"ADMOB-,FAN-\",\"interstitial_in_q1_indexs\":[2],"
                + "\"interstitial_queue_timer1\":1,\"interstitial_queue_timer2\":1}");
        start(AdsManager.AD_INTERSTITIAL);
        idle(1000);
        assertEquals(2, count("OnAdsFailed {\"ad_type\":\"3\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
        List<String> rules = logs("AdsManager");
        assertTrue(rules.contains("Remote Queue Rule ->Interstitial Remote ID:,index = 1 in Queue2"));
        assertTrue(rules.contains("Remote Queue Rule ->Interstitial Remote ID:,index = 2 in Queue1 "));
        // The clear makes the waits below count only removals logged after the rule lines.
        ShadowLog.clear();
        assertTrue(waitFor(3000, () -> countLogs("InterstitialLog", "Ad_2 is removed from queue_1") >= 1
                && countLogs("InterstitialLog", "Ad_1 is removed from queue_2") >= 1));
    }

    /** A unit listed twice is requested once; units of two vendors stay two, also with empty ids. */
    @Test
    public void aRepeatedUnitIsRequestedOnce() {
        // Each duplicated id is requested once. "ADMOB-" and "FAN-" share the same empty unit but
        // differ in vendor, so both are requested and both fail.
        remoteConfig("{\"phone_interstitial_ids\":\"FAN-ti-f2,FAN-ti-f2,ADMOB-,FAN-\",\"phone_house_interstitial_ids\":\"DFP-th,DFP-th\"}");
        start(AdsManager.AD_INTERSTITIAL | AdsManager.AD_HOUSE_INTERSITIAL);
        idle(3000);
        assertEquals(1, events("ads_request").stream().filter(e -> e.contains("=ti-f2}")).count());
        assertEquals(1, events("ads_request").stream().filter(e -> e.contains("=th}")).count());
        assertEquals(2, count("OnAdsFailed {\"ad_type\":\"3\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
    }

    /** Nothing loaded: the show fails and says why. */
    @Test
    public void showingWithNothingLoadedFails() {
        remoteConfig("{\"phone_interstitial_ids\":\"ADMOB-\"}");
        start(AdsManager.AD_INTERSTITIAL);
        idle(1000);
        // The only unit failed, so showAd returns false with loaded_failed. Rewarded was never set
        // up and returns false too.
        assertFalse(AdsManager.getInstance().showAd(INTERSTITIAL));
        assertTrue(events("call_ads_show").get(0).contains("show_failed_reason=loaded_failed"));
        assertFalse(AdsManager.getInstance().showAd(AdType.AdTypeRewardedAds.getValue()));
    }
}
