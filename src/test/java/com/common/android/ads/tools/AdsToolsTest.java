/*
 * Exercises AdsTools' static helpers under Robolectric: meta-data lookups, the test-ads store,
 * tablet detection and banner size by screen qualifier, the banner and rect context registries,
 * store-link handling and the network check. The registries are reached only through static calls,
 * so each check asserts the unregistered state before it registers anything. Screen-dependent
 * cases set their own qualifiers per test, so one class covers both tablet and phone answers.
 */
package com.common.android.ads.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** AdsTools reads the manifest, the test-ads store, the screen, its registries and opens stores. */
@RunWith(RobolectricTestRunner.class)
public class AdsToolsTest {
    /**
     * The Robolectric application whose meta-data, preferences and system services the helpers
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsMetaDataAndTestAds() {
        assertEquals("ADMOB-banner-unit1,FAN-banner-unit2", AdsTools.getMetaData(app, "Phone Banner"));
        assertNull(AdsTools.getMetaData(app, "No Such Key"));
        // The store code is compared with the value the app's meta-data declares, and the test-ads
        // flag is off for this app.
        assertEquals(32, AdsTools.getStoreCode(app));
        assertFalse(AdsTools.isTestAds(app));

        // An unset test-ads key reads as an empty string, not null as getMetaData gives above.
        // Saving and then reading the same key returns the saved value.
        assertEquals("", AdsTools.getTestAdsInfo(app, "TestAds_Banner"));
        AdsTools.saveTestAdsInfo(app, "TestAds_Banner", "ADMOB-test");
        assertEquals("ADMOB-test", AdsTools.getTestAdsInfo(app, "TestAds_Banner"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xlarge-mdpi")
    public void largeScreensAreTabletsWithLeaderboards() {
        assertTrue(AdsTools.isTablet(app));
        // An xlarge screen gets the 728x90 size; the phone test below gets 320x50 from the same
        // call.
        assertArrayEquals(new int[]{728, 90}, AdsTools.getAdjustBannerSize4Tablet(app));
        assertTrue(AdsTools.isDeviceFit4MultipleRects(app, 2));
    }

    @Test
    @Config(qualifiers = "w600dp-h900dp-normal-mdpi")
    public void phonesGetSmallBannersAndTheRectRuleIsStrict() {
        assertFalse(AdsTools.isTablet(app));
        assertArrayEquals(new int[]{320, 50}, AdsTools.getAdjustBannerSize4Tablet(app));
        // The same phone fits one rect but not two, so the answer depends both on the count passed
        // and on the screen.
        assertFalse(AdsTools.isDeviceFit4MultipleRects(app, 2));
        assertTrue(AdsTools.isDeviceFit4MultipleRects(app, 1));
    }

    @Test
    public void registriesKeepEachContextOnce() {
        Context context = new android.view.ContextThemeWrapper(app, 0);
        assertFalse(AdsTools.isContextRegisteredForBanner(context));
        AdsTools.registerContextForBanner(context);
        // Registering twice and unregistering once leaves the context unregistered, so the banner
        // registry holds a context at most once. The rect registry is kept separately.
        AdsTools.registerContextForBanner(context);
        assertTrue(AdsTools.isContextRegisteredForBanner(context));
        assertFalse(AdsTools.isContextRegisteredForRect(context));
        AdsTools.unRegisterContextForBanner(context);
        assertFalse(AdsTools.isContextRegisteredForBanner(context));

        AdsTools.registerContextForRect(context);
        assertTrue(AdsTools.isContextRegisteredForRect(context));
        AdsTools.unRegisterContextForRect(context);
        assertFalse(AdsTools.isContextRegisteredForRect(context));

        AdsTools.addActivitiesPkgs("a.b");
        AdsTools.addActivitiesPkgs("a.b");
        // The duplicate package is not added a second time, and the null call must not throw.
        AdsTools.addActivitiesPkgs(null);
        assertEquals(1, AdsTools.getActivitiesPkg().stream().filter("a.b"::equals).count());
    }

    @Test
    public void storeLinksGoToTheirStore() {
        // Amazon links open through any handler; without the Play store app a market link only toasts.
        AdsTools.openAppStore(app, "amzn://apps/android?p=com.zenbevio.game");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("amzn://apps/android?p=com.zenbevio.game", started.getDataString());

        AdsTools.openAppStore(app, "market://details?id=com.zenbevio.game");
        // The market link starts nothing, and an https link that is neither store form also starts
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Google Play store is not installed!!!", ShadowToast.getTextOfLatestToast());

        AdsTools.openAppStore(app, "https://example.invalid/app");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(AdsTools.isNetworkAvailable(app));
        // Clearing the shadow's active network makes the check fail, and a null context yields
        // false instead of throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AdsTools.isNetworkAvailable(app));
        assertFalse(AdsTools.isNetworkAvailable(null));
    }
}
