/*
 * Drives AdsManager through the calls a game makes and judges the outcome only from outside: the
 * messages the Unity player relays to the game object, the analytics events and the log lines that
 * AdsTestBase collects. Each test starts from the launcher activity the base class builds and
 * relies on its teardown to drop the manager and the per-kind singletons, so no state carries from
 * one test to the next. Time moves by idling the main looper, except where java.util.Timer threads
 * run in real time and a test has to sleep. Setup must come before preloadAll and showAd, because
 * its bit mask decides which kind singletons are inited.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.common.android.ads.platform.multiple.unity.UnityDelegateUtil;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** AdsManager as the game drives it: setup, SDK start, preloads, interruption, messages, teardown. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends AdsTestBase {

    /**
     * The exact text a banner load sends; count compares whole messages, so this JSON must match
     * character for character.
     */
    private static final String BANNER_LOADED = "OnAdsLoaded {\"ad_type\":\"1\"}";

    /** The bit mask turns kinds on; under Unity their events reach the game. */
    @Test
    public void setupTurnsOnTheKindsOfTheMaskAndRelaysTheirEvents() {
        AdsManager ads = AdsManager.getInstance();
        // Only the two OR-ed bits are set, so the rect and interstitial singletons stay uninited;
        // the false flag is the debug one, which the next test sets to true and then sees through
        // isDebug.
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_REWARDED, false);
        assertTrue(BannerAds.getInstance().isInited());
        assertTrue(RewardedAds.getInstance().isInited());
        assertFalse(RectAds.getInstance().isInited());
        assertFalse(InterstitialAds.getInstance().isInited());

        ads.preloadAll();
        // Two seconds of looper time cover both staggered rounds, so each enabled kind reports two
        // loads, one per unit, and the disabled kind reports none.
        idle(2000);
        assertEquals(2, count(BANNER_LOADED));
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"5\"}"));
        assertEquals(0, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        // Disabled kinds must not even request, which is checked on the analytics request events
        // rather than on the game messages.
        assertTrue(events("ads_request").stream().noneMatch(e -> e.contains("rect-unit") || e.contains("interstitial-unit")));
    }

    /** A native game's platform turns the same managers on through the JNI classes, without relays. */
    @Test
    public void otherPlatformsGoThroughTheJniClasses() {
        // With this platform value setup goes through the JNI classes, so no relay to the game is
        // used; the empty messages list at the end confirms it.
        AppPlateform.setPlateform(2);
        AdsManager.getInstance().setup(AdsManager.AD_INTERSTITIAL | AdsManager.AD_HOUSE_INTERSITIAL, true);
        assertTrue(InterstitialAds.getInstance().isInited());
        // The true debug flag given to setup reaches both interstitial managers, including the
        // house one turned on by the second bit.
        assertTrue(InterstitialAds.getInstance().mInterstitial.isDebug());
        assertTrue(HouseInterstitialAds.getInstance().mInterstitial.isDebug());

        AdsManager.getInstance().preloadAll();
        idle(2000);
        // Filtering on "=interstitial-unit2" counts only that unit's load and keeps the house
        // units' events out.
        assertEquals(1, events("ads_loaded").stream().filter(e -> e.contains("=interstitial-unit2")).count());
        assertTrue(messages().isEmpty());
    }

    /** Ids from meta-data, from the test-ads info, from the remote config; placeholders never reach an SDK. */
    @Test
    public void sdkIdsComeFromMetaDataTestInfoAndRemoteConfig() throws Exception {
        AdsManager ads = AdsManager.getInstance();
        // The launch started the SDKs (MkSDK.preProcess).
        assertTrue(logs("MobileAds").contains("initialized, app id = ca-app-pub-0000000000000000~0000000000"));
        assertTrue(logs("MoPub").contains("initialized, ad unit id = mopub-any-unit"));
        assertEquals("1000000", UnityDelegateUtil.getGameId());

        // With TestAds on, initMediationAdsSDKs takes the ids saved by saveTestAdsInfo instead of
        // the meta-data ones, as the next two asserts show.
        setMetaData("TestAds", true);
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_MopubAnyId", "mopub-test-unit");
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_Unity_gameid", "2000000");
        ads.initMediationAdsSDKs();
        assertTrue(logs("MoPub").contains("initialized, ad unit id = mopub-test-unit"));
        assertEquals("2000000", UnityDelegateUtil.getGameId());

        // Remote config wins over the test-ads info that is still saved: all three ids switch to
        // the remote values.
        remoteConfig("{\"admob_app_id\":\"ca-app-pub-remote\",\"mopub_any_id\":\"mopub-remote\",\"unity_game_id\":\"3000000\"}");
        ads.initMediationAdsSDKs();
        assertTrue(logs("MobileAds").contains("initialized, app id = ca-app-pub-remote"));
        assertTrue(logs("MoPub").contains("initialized, ad unit id = mopub-remote"));
        assertEquals("3000000", UnityDelegateUtil.getGameId());

        // Clears the remote config, the stored game id and the captured logs, so that the
        // placeholder case below is judged from nothing rather than from the ids and log lines of
        // the earlier steps.
        ads.setRemoteConfig(null);
        UnityDelegateUtil.setGameId(null);
        ShadowLog.clear();
        setMetaData("ADMOB_APP_ID", "Replace to your AdMob app id");
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_MopubAnyId", "");
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_Unity_gameid", "Replace to your Unity game id");
        // Placeholder texts and the cleared MoPub id start no SDK and set no game id; the AdMob
        // case also logs a warning.
        ads.initMediationAdsSDKs();
        assertTrue(logs("MobileAds").isEmpty());
        assertTrue(logs("MoPub").isEmpty());
        assertNull(UnityDelegateUtil.getGameId());
        assertTrue(logs("AdsManager").contains("Admob initiation needs app id !!!"));
    }

    /** Each kind's units load one second apart; the queue timers start after the first round; cross promotion starts. */
    @Test
    public void preloadAllStaggersTheUnitsOfEveryEnabledKind() {
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL | AdsManager.AD_REWARDED, false);
        ads.preloadAll();
        // idle(0) runs only the work already due, which is the first round: each kind's first
        // unit, including a house interstitial, and no second unit yet.
        idle(0);
        String requested = events("ads_request").toString();
        for (String unit : new String[]{"banner-unit1", "interstitial-unit1", "house-unit1", "rewarded-unit1"}) {
            assertTrue(unit, requested.contains("=" + unit + "}"));
        }
        assertFalse(requested.contains("unit2"));
        // The queue timers wait for the first round to finish, so none has started at this point.
        assertEquals(0, countLogs("BannerLog", "Start Banner queue timer"));

        // One more second brings the second round; the banner and interstitial queue timers then
        // start exactly once each, and cross promotion starts in the same pass.
        idle(1000);
        requested = events("ads_request").toString();
        for (String unit : new String[]{"banner-unit2", "interstitial-unit2", "house-unit2", "rewarded-unit2"}) {
            assertTrue(unit, requested.contains("=" + unit + "}"));
        }
        assertEquals(1, countLogs("BannerLog", "Start Banner queue timer"));
        assertEquals(1, countLogs("InterstitialLog", "Start Interstitial queue timer"));
        assertTrue(logs("Chartboost").contains("started, app id = crosspromo-app"));
    }

    /** While interrupted nothing loads or shows; recovery requests again and shows again. */
    @Test
    public void interruptStopsTheAdsUntilRecovery() {
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL, false);
        // Interrupting before preloadAll makes the loads be refused and logged with a reason
        // instead of being requested.
        ads.interruptAds();
        assertTrue(ads.isAdsInterrupted());
        ads.preloadAll();
        idle(2000);
        assertTrue(events("ads_request").isEmpty());
        // At least two refusals, since each interstitial unit logs its own.
        assertTrue(countLogs("InterstitialLog", "Reason: [is interrupted]") >= 2);
        assertFalse(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));

        ads.recoveryAds();
        assertFalse(ads.isAdsInterrupted());
        // idle(0) is enough here: recovery needs no second preloadAll, and its loads are due at
        // once, giving both units of each kind a load.
        idle(0);
        assertEquals(2, count(BANNER_LOADED));
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"3\"}"));
        assertTrue(ads.showAd(AdType.AdTypeInterstitialAds.getValue()));
        idle(0);
        // The shown interstitial is the first unit, whose id the expanded message carries.
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"3\",\"ad_id\":\"interstitial-unit1\"}"));
    }

    /** A banner whose ad expired on screen during the interruption loads a new ad on recovery (real time). */
    @Test
    public void aBannerExpiredWhileInterruptedReloadsOnRecovery() throws Exception {
        // A one-second refresh timer lets the shown banner expire within the test's real-time
        // sleep.
        remoteConfig("{\"banner_refresh_timer\":1}");
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER, false);
        ads.preloadAll();
        idle(1000);
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        ads.interruptAds();
        // A real sleep rather than idle, because the refresh timer runs on a java.util.Timer
        // thread; 1100 ms leaves a margin over the one-second timer.
        Thread.sleep(1100);
        ads.recoveryAds();
        idle(0);
        assertEquals(1, countLogs("BannerLog", "Requesting Ad_1. ==> Case: [request from recovery]"));
        // Three loads: two from the preload rounds and one from the recovery request.
        assertEquals(3, count(BANNER_LOADED));
    }

    /** Every event reaches the game as its JSON message, and the ads analytics events are sent. */
    @Test
    public void eventsReachTheGameAsJson() {
        // The first entry of this remote banner list fails with NETWORK_NO_FILL and the second
        // gives the only banner load, which analytics then report as banner-remote.
        remoteConfig("{\"phone_banner_ids\":\"ADMOB-,MOPUB-banner-remote\"}");
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL | AdsManager.AD_REWARDED, false);
        ads.preloadAll();
        idle(1000);
        assertEquals(1, count("OnAdsFailed {\"ad_type\":\"1\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
        assertEquals(1, count(BANNER_LOADED));

        ads.showAd(AdType.AdTypeBannerAds.getValue());
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"1\"}"));
        // The banner's clickable view is the first child of the manager's ad view; clicking it
        // produces both the clicked message and the ads_clicked event.
        View banner = ((android.view.ViewGroup) BannerAds.getInstance().mBanner.getAdView()).getChildAt(0);
        banner.performClick();
        assertEquals(1, count("OnAdsClicked {\"ad_type\":\"1\"}"));
        ads.removeAd(AdType.AdTypeBannerAds.getValue());
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"1\"}"));

        ads.showAd(AdType.AdTypeRewardedAds.getValue());
        // One second of looper time plays the rewarded ad through: expanded, rewarded with one
        // item, then collapsed.
        idle(1000);
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"5\",\"ad_id\":\"rewarded-unit1\"}"));
        assertEquals(1, count("OnRewarded {\"item_name\":\"reward\",\"amount\":\"1\",\"isskipped\":\"0\"}"));
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"5\"}"));

        assertTrue(events("ads_request").toString().contains("=banner-remote}"));
        assertEquals(1, events("ads_loaded").stream().filter(e -> e.contains("=banner-remote}")).count());
        assertEquals(1, events("ads_clicked").stream().filter(e -> e.contains("=banner-remote}")).count());
        assertEquals(1, events("ads_showed").stream().filter(e -> e.contains("=rewarded-unit1}")).count());
        // A house interstitial show call is recorded as call_ads_show, and exactly one such event
        // exists in this test.
        ads.showAd(AdType.AdTypeHouseInterstitialAds.getValue());
        assertEquals(1, events("call_ads_show").size());
    }

    /** The destory() call takes everything down, destroy() also the manager; a new one starts clean. */
    @Test
    public void destroyTakesTheAdsDown() {
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL, false);
        ads.preloadAll();
        idle(2000);
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        View parent = BannerAds.getInstance().mBanner.getAdView();
        assertTrue(parent.getParent() != null);

        // destory() detaches the shown banner from its parent and clears the Unity game id, but
        // the manager instance lives on until destroy().
        ads.destory();
        assertNull(parent.getParent());
        assertNull(UnityDelegateUtil.getGameId());
        AdsManager.destroy();
        // After destroy(), getInstance builds a new manager that is not interrupted and has no
        // kinds inited.
        AdsManager fresh = AdsManager.getInstance();
        assertNotSame(ads, fresh);
        assertFalse(fresh.isAdsInterrupted());
        assertFalse(BannerAds.getInstance().isInited());
        ShadowLog.clear();
        // A minute of looper time after clearing the logs shows that nothing left over from the
        // old manager still posts messages, and the fresh manager has nothing to show.
        idle(60000);
        assertTrue(messages().isEmpty());
        assertFalse(fresh.showAd(AdType.AdTypeInterstitialAds.getValue()));
    }
}
