/*
 * Runs one scripted game session under Robolectric: launch the activity, configure the service and
 * ad singletons, preload and show each ad kind, query device services, sync user data with a local
 * server, then pause, resume and quit. Both singletons are shared by every step, so the order
 * matters: game-object names come before setup, and setup comes before preloadAll. Between steps,
 * play advances the main looper's clock. Without it, nothing the SDK posted to the main thread
 * would run, including the rewarded preloads spaced one second apart.
 */
package com.zenbevio.game;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsManager;
import com.common.android.datasync.server.UserDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * A short game session. Robolectric creates the application and the launcher activity as Android would; then this
 * does what the Unity game does. The UnityPlayer stand-in prints every Unity message that comes back.
 * Run: mvn -q test -Dtest=GameSessionExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameSessionExample {

    private static void step(String step) {
        System.out.println("-- " + step);
    }

    /** Lets the game's time run: what the app posted meanwhile happens. */
    private static void play(long millis) {
        // idleFor advances Robolectric's clock and runs every main-looper task due within the
        // window; play(5000) lets five rewarded loads posted at 0 to 4000 ms all start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void session() throws Exception {
        step("launch");
        // setup() drives create, start and resume, so LaunchActivity.onCreate has already
        // registered the main activity before the singletons below are touched.
        ActivityController<UnityPlayerActivity> launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        InternalInterfaceManager services = InternalInterfaceManager.getInstance();
        services.setGameObjectName("[GlobalManager]");
        AdsManager ads = AdsManager.getInstance();
        ads.setGameObjName("[AdsManager]");
        // The AD_* values are bit flags OR-ed into one mask; they are not the AdType values that
        // showAd takes below.
        ads.setup(AdsManager.AD_BANNER | AdsManager.AD_INTERSTITIAL | AdsManager.AD_REWARDED, false);
        step("setup and preloadAll");
        ads.preloadAll();
        play(5000);

        step("show an interstitial");
        ads.showAd(AdType.AdTypeInterstitialAds.getValue());
        play(2000);
        step("show a banner");
        ads.showAd(AdType.AdTypeBannerAds.getValue());
        play(1000);
        step("show a rewarded ad");
        ads.showAd(AdType.AdTypeRewardedAds.getValue());
        play(2000);

        step("services: tablet " + services.isTablet() + ", density " + services.densityScale()
                + ", network " + services.checkNetworkAvailable() + ", version " + services.getAppCurrentVersion());
        services.notifyNetworkStatus(true);
        services.makeToast("Hello from the game");
        play(500);

        step("user data, backed up on the user-data server stand-in started here on loopback");
        UserDataServer server = new UserDataServer(0);
        shadowOf(AccountManager.get(launcher.get())).addAccount(new Account("player@example.com", "com.google"));
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"show_close_button_delay\":\"5\"}");
        // The URL is read from the server constructed just above, so the config names the address
        // that server reports.
        InternalInterfaceManager.updateLocalJsonConfig("main_app_urls", "{\"userdata\":\"" + server.getUrl() + "\"}");
        services.checkCDN(cdnType -> {
            services.updateUserData("{\"level\":3}");
            services.userDataSync();
        });
        // Polls up to 500 rounds of 50 ms looper time plus 10 ms real sleep, the sleep letting
        // other threads progress; that is at most 25 s of looper time and about 5 s of wall time
        // before giving up.
        for (int i = 0; i < 500 && !services.isUserDataSynced(); i++) {
            play(50);
            Thread.sleep(10);
        }
        // Stops the server whether or not the sync finished within the loop.
        server.stop();

        step("pause");
        launcher.pause().stop();
        play(1000);
        step("resume");
        launcher.restart().resume();
        play(2000);
        step("quit");
        // quitGame runs while the activity still exists; teardown through destroy follows.
        launcher.get().quitGame();
        launcher.pause().stop().destroy();
        play(500);
    }
}
