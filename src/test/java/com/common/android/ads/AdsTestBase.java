/*
 * Gives every ads test the same starting point and the same probes. Before each test it names the
 * game object, resets the shared started-activity count so the app counts as background, and
 * launches the Unity activity; afterwards it tears down the manager, the bridges, the singletons
 * and the activity. The probes only read captured log output: Firebase Analytics lines for events,
 * Unity player lines for game messages, and any tag for plain logs. ShadowLog must therefore be
 * cleared whenever a test wants to count from zero.
 */
package com.common.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.platform.multiple.admobnative.AdmobNativeBridge;
import com.common.android.ads.platform.multiple.videonative.DfpVideoNativeBridge;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.CustomActivityManager;
import com.common.android.view.LockMask;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The game's side of the ads tests: the launcher activity as the app starts it, and the messages
 * the game's ads object gets from the Unity player ("Method json").
 */
public abstract class AdsTestBase {
    /**
     * Prefix of each Unity player log line aimed at the game object; the name in it must match the
     * one set in startGame, or messages() sees nothing.
     */
    private static final String TO_GAME = "UnitySendMessage AdsObject ";
    protected ActivityController<UnityPlayerActivity> main;

    @Before
    public void startGame() {
        TLog.setDebugMode(true);
        AdsManager.getInstance().setGameObjName("AdsObject");
        // The activity record counts started activities for the whole run, and other tests may
        // leave theirs started: start from none, so that stopping this test's activity sends the
        // app to the background.
        CustomActivityManager record = CustomActivityManager.getInstance();
        // The two loops work together: the first raises the count to at least one started
        // activity, the second lowers it until the app counts as background, whatever the previous
        // test left behind.
        while (record.isAppBackground()) {
            record.onActivityStarted(null);
        }
        while (!record.isAppBackground()) {
            record.onActivityStopped(null);
        }
        main = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @After
    public void endGame() {
        // Ads on screen close first: the interstitials' "showing" flag is shared by all of them.
        idle(2000);
        // destory() first takes this instance's ads down, then destroy() drops the singleton
        // itself.
        AdsManager.getInstance().destory();
        AdsManager.destroy();
        DfpVideoNativeBridge.destroy();
        LockMask.destroy();
        // The activity record counts started activities for the whole run: each test leaves its
        // main activity resumed and ends it here.
        main.pause().stop().destroy();
        InternalInterfaceManager.destroy();
        // Properties a test may set are cleared here so they don't carry into the next test.
        for (String key : new String[]{"ads.template.tmpl.video_url", "ads.template.tmpl.target_txt",
                "ads.native.headline", "ads.native.body", "ads.native.call_to_action"}) {
            System.clearProperty(key);
        }
        AdmobNativeBridge.destroy();
    }

    /** Runs the main looper's work due within ms (the clock moves on by ms). */
    protected void idle(long ms) {
        // idleFor moves the fake clock on by ms and runs everything that falls due in that span,
        // so idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Work that java.util.Timer threads post (queue, turn, refresh and show-timeout timers) comes in
     * real time: waits up to ms for the condition, running the main looper meanwhile.
     */
    protected boolean waitFor(long ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is taken from the monotonic nanosecond clock; the long multiplier keeps
        // large ms values from overflowing int arithmetic.
        long end = System.nanoTime() + ms * 1_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Sleeping 20 ms between polls gives the timer threads time to post; after the loop,
            // one last idle and check still catch work that arrived just as time ran out.
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    protected List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    protected long countLogs(String tag, String part) {
        return logs(tag).stream().filter(m -> m.contains(part)).count();
    }

    /** Analytics events as Firebase Analytics logs them ("name Bundle[{...}]"). */
    protected List<String> events(String name) {
        // Matching the name plus a space keeps an event whose name merely starts with another's
        // out of that other's list.
        return logs("FirebaseAnalytics").stream().filter(m -> m.startsWith(name + " ")).collect(Collectors.toList());
    }

    /** The messages the game's ads object got, as "Method json". */
    protected List<String> messages() {
        return logs("UnityPlayer").stream().filter(m -> m.startsWith(TO_GAME))
                .map(m -> m.substring(TO_GAME.length())).collect(Collectors.toList());
    }

    protected long count(String message) {
        // Uses whole-message equality rather than contains, so a message with an extra JSON field
        // is not counted.
        return messages().stream().filter(m -> m.equals(message)).count();
    }

    /** Changes the app's manifest meta-data for this test. */
    protected void setMetaData(String key, Object value) throws PackageManager.NameNotFoundException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        // Booleans are stored as booleans; every other value is cast to String.
        if (value instanceof Boolean) {
            metaData.putBoolean(key, (Boolean) value);
        } else {
            metaData.putString(key, (String) value);
        }
    }

    /** The remote config as the game stores it and MkSDK hands it to AdsManager. */
    protected void remoteConfig(String json) {
        // Stores the JSON under the key that AdsRemoteConfig.fromLocalConfig reads, then hands the
        // parsed config to the manager.
        InternalInterfaceManager.updateLocalJsonConfig(AdsRemoteConfig.LOCAL_CONFIG_KEY, json);
        AdsManager.getInstance().setRemoteConfig(AdsRemoteConfig.fromLocalConfig());
    }
}
