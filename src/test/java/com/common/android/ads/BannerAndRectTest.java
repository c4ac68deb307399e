/*
 * Drives the banner and rect ad types through AdsManager inside a Robolectric activity. It checks
 * three things: the views placed under the content view, counted callback strings and analytics
 * events, and tagged log lines. Each banner test first calls showBanners, which returns the
 * AdViewParent that holds the rotating ad views; top then reads the view currently in front.
 * Several checks wait on real-time timers through waitFor, so those tests take seconds. The rect
 * tests call the MkMultipleRects singleton directly after a plain setup and preload.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.ads.platform.multiple.MkMultipleRects;
import com.common.android.ads.platform.multiple.SingleRect;
import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.view.AdViewParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Banners and rects on the game's screens. */
@RunWith(RobolectricTestRunner.class)
public class BannerAndRectTest extends AdsTestBase {

    /**
     * Order matters here. The remote config is applied before setup and preload, and the looper is
     * idled 1000 ms so both units can finish loading before showAd. The cast assumes the banner's
     * view is an AdViewParent.
     */
    private AdViewParent showBanners(String remoteConfig) {
        remoteConfig(remoteConfig);
        AdsManager ads = AdsManager.getInstance();
        ads.setup(AdsManager.AD_BANNER, false);
        ads.preloadAll();
        idle(1000);
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        return (AdViewParent) BannerAds.getInstance().mBanner.getAdView();
    }

    /**
     * The child at the highest index is drawn over its siblings, so it is the banner the player
     * sees. On an empty parent getChildAt(-1) returns null, and the instanceof checks then fail.
     */
    private static View top(ViewGroup parent) {
        return parent.getChildAt(parent.getChildCount() - 1);
    }

    /** The first loaded banner shows, the banners take turns, a clicked one is replaced on return. */
    @Test
    public void bannersShowTakeTurnsAndReplaceAClickedOne() throws Exception {
        // A refresh timer of 1 keeps the turns short enough for the 3000 ms waits below.
        AdViewParent parent = showBanners("{\"banner_refresh_timer\":1}");
        assertSame(main.get().findViewById(android.R.id.content), parent.getParent());
        assertTrue(top(parent) instanceof com.google.android.gms.ads.AdView);
        assertEquals("banner-unit1", AdsManager.getInstance().getAdid(AdType.AdTypeBannerAds.getValue()));
        assertEquals(1, count("OnAdsExpanded {\"ad_type\":\"1\"}"));
        assertEquals(1, events("ads_showed").stream().filter(e -> e.contains("=banner-unit1}")).count());

        // After a turn interval (a timer: real time) the other banner is on top, the first reloads.
        assertTrue(waitFor(3000, () -> top(parent) instanceof com.facebook.ads.AdView));
        assertEquals("banner-unit2", AdsManager.getInstance().getAdid(AdType.AdTypeBannerAds.getValue()));
        assertTrue(waitFor(3000, () -> top(parent) instanceof com.google.android.gms.ads.AdView));
        assertTrue(countLogs("BannerLog", "[request from Expired]") >= 1);

        // The click detaches the ad view from the parent. A pause and resume of main then loads
        // exactly one replacement, and the same View object comes back on top, so the reload
        // reuses the clicked view.
        View clicked = top(parent);
        long loads = count("OnAdsLoaded {\"ad_type\":\"1\"}");
        clicked.performClick();
        assertEquals(1, count("OnAdsClicked {\"ad_type\":\"1\"}"));
        assertNull(clicked.getParent());
        main.pause();
        main.resume();
        idle(0);
        assertEquals(loads + 1, count("OnAdsLoaded {\"ad_type\":\"1\"}"));
        assertSame(clicked, top(parent));
    }

    /** Hide, place, measure, follow the registered activity, remove. */
    @Test
    public void bannersHideMoveFollowAndGo() {
        // An empty remote config leaves every banner setting at its default.
        AdViewParent parent = showBanners("{}");
        AdsManager ads = AdsManager.getInstance();
        int banner = AdType.AdTypeBannerAds.getValue();
        ads.setHidden(banner, true);
        assertEquals(View.GONE, parent.getVisibility());
        ads.setHidden(banner, false);
        assertEquals(View.VISIBLE, parent.getVisibility());

        ads.setBannerPosition(banner, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) parent.getLayoutParams()).gravity);
        // setBannerPositionXY writes left and top margins into the FrameLayout params, and
        // setBannerPositionY changes only the top margin. The params are re-read after each call
        // because the object may be replaced.
        ads.setBannerPositionXY(10, 20);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        ads.setBannerPositionY(30);
        assertEquals(30, ((FrameLayout.LayoutParams) parent.getLayoutParams()).topMargin);
        // Measured sizes exist only after a layout pass, so the content is asked to relayout and
        // the looper is idled before the height is compared.
        main.get().findViewById(android.R.id.content).requestLayout();
        idle(0);
        assertEquals(parent.getMeasuredHeight(), ads.getAdBannerHeight(banner));
        assertTrue(ads.getAdBannerHeight(banner) > 0);
        assertTrue(ads.getAdBannerWidth(banner) > 0);

        // A second registered activity takes the banner while it is in front, and gives it back.
        ActivityController<RewardedIntentActivity> second = Robolectric.buildActivity(RewardedIntentActivity.class);
        // Only a registered context takes the banner. main pauses before the second activity's
        // setup, as in a real switch, so the banner moves on that activity's resume and moves back
        // on main's.
        AdsTools.registerContextForBanner(second.get());
        main.pause();
        second.setup();
        assertSame(second.get().findViewById(android.R.id.content), parent.getParent());
        second.pause();
        main.resume();
        assertSame(main.get().findViewById(android.R.id.content), parent.getParent());
        // The second activity is destroyed before it is unregistered.
        second.stop().destroy();
        AdsTools.unRegisterContextForBanner(second.get());

        // After removeAd the banner stays detached even across another pause and resume, so the
        // lifecycle moves above no longer re-add it.
        ads.removeAd(banner);
        assertNull(parent.getParent());
        assertEquals(1, count("OnAdsCollapsed {\"ad_type\":\"1\"}"));
        main.pause();
        main.resume();
        assertNull(parent.getParent());
    }

    /** A remote config without a turn interval keeps the default turn of 15 s (a timer: real time). */
    @Test
    public void bannersTakeTurnsEvery15sByDefault() throws Exception {
        AdViewParent parent = showBanners("{}");
        // The start time is taken after the show. The 25 s wait leaves room over the 15 s default,
        // and the 14000 ms bound allows for timer slack.
        long shown = System.nanoTime();
        assertTrue(top(parent) instanceof com.google.android.gms.ads.AdView);
        assertTrue(waitFor(25000, () -> top(parent) instanceof com.facebook.ads.AdView));
        assertTrue((System.nanoTime() - shown) / 1_000_000L >= 14000);
    }

    /** The game's refresh interval sets the turn and how long a banner stays (timers: real time). */
    @Test
    public void theGamesRefreshIntervalSetsTheTurn() throws Exception {
        AdViewParent parent = showBanners("{\"banner_refresh_timer\":1}");
        long shown = System.nanoTime();
        // Set right after the show, the 2000 value replaces the remote timer of 1. The 2500 ms
        // lower bound shows the turn did not come on the 1 s remote timer.
        AdsManager.getInstance().setRefreshInterval(AdType.AdTypeBannerAds.getValue(), 2000);
        assertTrue(waitFor(8000, () -> top(parent) instanceof com.facebook.ads.AdView));
        assertTrue((System.nanoTime() - shown) / 1_000_000L >= 2500);
    }

    /** A turn while no banner can show (the app went to the background) keeps the current one. */
    @Test
    public void aTurnWithoutAnAvailableBannerKeepsTheCurrentOne() throws Exception {
        AdViewParent parent = showBanners("{\"banner_refresh_timer\":1}");
        View shown = top(parent);
        // Pausing main leaves no activity to show into. Clearing the log ensures the counted "is
        // on top" line comes from a turn taken after the pause.
        main.pause();
        ShadowLog.clear();
        assertTrue(waitFor(3000, () -> countLogs("BannerLog", "is on top") >= 1));
        assertSame(shown, top(parent));
    }

    /** Rects load, show into a parent up to the count asked, give their views, leave a recycled item, refresh (also after an interruption). */
    @Test
    public void rectsShowInAParentAndAreRecycled() throws Exception {
        AdsManager.getInstance().setup(AdsManager.AD_RECT, false);
        AdsManager.getInstance().preloadAll();
        idle(0);
        // Two type 2 loads mean both configured rect units loaded before any view is asked for.
        assertEquals(2, count("OnAdsLoaded {\"ad_type\":\"2\"}"));
        MkMultipleRects rects = MkMultipleRects.getInstance();

        // Asking for one view returns a single SingleRect, the first unit.
        List<View> views = rects.getAdViews(1);
        assertEquals(1, views.size());
        assertEquals("rect-unit1", ((SingleRect) views.get(0)).getAdUnitId());

        FrameLayout item = new FrameLayout(main.get());
        // Asking for two fills the item with two SingleRect wrappers: child 0 holds the Facebook
        // view and child 1 the AdMob view.
        rects.showAdIn(2, 0, item);
        assertEquals(2, item.getChildCount());
        assertTrue(((SingleRect) item.getChildAt(0)).getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(((SingleRect) item.getChildAt(1)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        // A holder of an unrelated view leaves the item untouched. Only the holder whose itemView
        // is the item empties it.
        rects.handleRecycle(new RecyclerView.ViewHolder(new FrameLayout(main.get())) {
        });
        assertEquals(2, item.getChildCount());
        rects.handleRecycle(new RecyclerView.ViewHolder(item) {
        });
        assertEquals(0, item.getChildCount());

        // Shown rects gave their ads away: nothing new to show until they are requested again, by
        // the recovery from an interruption, and by the refresh timer (10 s, real time) after it.
        rects.showAdIn(1, -1, item);
        assertEquals(0, item.getChildCount());
        // Interrupt then recover requests both units again, so the loads go from 2 to 4. The
        // refresh timer later adds two more, for 6, and only then can a rect be shown again.
        AdsManager.getInstance().interruptAds();
        AdsManager.getInstance().recoveryAds();
        idle(0);
        assertEquals(4, count("OnAdsLoaded {\"ad_type\":\"2\"}"));
        assertTrue(waitFor(20000, () -> countLogs("MkMultipleRects", "is showing,prepare to refresh directly") >= 2));
        assertEquals(6, count("OnAdsLoaded {\"ad_type\":\"2\"}"));
        rects.showAdIn(1, -1, item);
        assertEquals(1, item.getChildCount());
    }

    /** The view getter keeps the last rect when none is fresh, also when a blank id comes before it. */
    @Test
    public void theRectViewGetterSkipsBlankIds() throws Exception {
        // The blank first id is skipped, so the getter returns the second unit. After showAdIn
        // takes it, no fresh rect exists and getAdView hands back the same view.
        setMetaData("Phone Rect", " ,FAN-rect-unit2");
        AdsManager.getInstance().setup(AdsManager.AD_RECT, false);
        AdsManager.getInstance().preloadAll();
        idle(0);
        MkMultipleRects rects = MkMultipleRects.getInstance();
        View rect = rects.getAdView();
        assertEquals("rect-unit2", ((SingleRect) rect).getAdUnitId());
        rects.showAdIn(1, -1, new FrameLayout(main.get()));
        assertSame(rect, rects.getAdView());
    }

    /** Failed banners join queue 1 or 2 by the local half rule; the queue timers serve them in the foreground only. */
    @Test
    public void failedBannersAreQueuedAndServedInTheForeground() throws Exception {
        setMetaData("TestAds", true);
        // Test mode replaces the banner ids with three vendor ids that have empty unit parts, so
        // all three fail with NETWORK_NO_FILL.
        AdsTools.saveTestAdsInfo(RuntimeEnvironment.getApplication(), "TestAds_Banner", "ADMOB-,FAN-,MOPUB-");
        remoteConfig("{\"banner_queue_timer1\":1,\"banner_queue_timer2\":1}");
        AdsManager.getInstance().setup(AdsManager.AD_BANNER, false);
        AdsManager.getInstance().preloadAll();
        idle(2000);
        assertEquals(3, count("OnAdsFailed {\"ad_type\":\"1\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
        // Under the local half rule, ids 1 and 2 of three go to queue 1 and id 3 goes to queue 2.
        // The trailing spaces in the expected lines must match the log text exactly.
        List<String> rules = logs("AdsManager");
        assertTrue(rules.contains("Local Queue Rule -> Banner Local ID1 in Queue1 "));
        assertTrue(rules.contains("Local Queue Rule -> Banner Local ID2 in Queue1 "));
        assertTrue(rules.contains("Local Queue Rule -> Banner Local ID3 in Queue2"));

        assertTrue(waitFor(3000, () -> countLogs("BannerLog", "Ad_1 is removed from queue_1") >= 1
                && countLogs("BannerLog", "Ad_3 is removed from queue_2") >= 1));
        assertTrue(countLogs("BannerLog", "[request from queue_1]") >= 1);

        // Once main is stopped, each queue timer logs the background line instead of serving. The
        // clear after queue 1 is seen makes the zero count cover only the time after that point.
        main.pause().stop();
        assertTrue(waitFor(3000, () -> countLogs("BannerLog", "App in background? Queue_1") >= 1));
        ShadowLog.clear();
        assertTrue(waitFor(3000, () -> countLogs("BannerLog", "App in background? Queue_2") >= 1));
        assertEquals(0, countLogs("BannerLog", "is removed from queue"));
        // Returns main to the resumed state it had before the test stopped it.
        main.restart().resume();
    }
}
