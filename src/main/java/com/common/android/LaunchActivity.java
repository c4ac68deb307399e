/*
 * Base activity whose lifecycle hooks wire the SDK in. Create registers the main activity,
 * initialises SystemFunction and registers for banners and rects. Destroy unregisters banners and
 * rects, and every activity result is forwarded. Subclasses only supply the platform code, debug
 * mode and event switch.
 */
package com.common.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.common.android.ads.tools.AdsTools;
import com.common.android.system.SystemFunction;
import com.common.android.utils.CustomActivityManager;

/**
 * The SDK's base for the game's main activity: records itself as the main activity, creates the
 * SystemFunction for itself, carries the banners and rects, and passes activity results to
 * InternalInterfaceManager.
 */
public abstract class LaunchActivity extends Activity {

    /** The store code (manifest meta-data PlatformCode). */
    public abstract int getPlatformCode();

    public abstract boolean getDebugMode();

    /** Whether ads analytics events are sent. */
    public abstract boolean enableEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate and before SystemFunction.init and the ad registrations.
        CustomActivityManager.getInstance().setMainActivity(this);
        SystemFunction.init(this);
        AdsTools.registerContextForBanner(this);
        AdsTools.registerContextForRect(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, after super has handled it.
        InternalInterfaceManager.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, the reverse of onCreate, where registration follows
        // super.
        AdsTools.unRegisterContextForBanner(this);
        AdsTools.unRegisterContextForRect(this);
        super.onDestroy();
    }

    /** Ends the analytics session. */
    public void endSession() {
        InternalInterfaceManager.getInstance().endSession();
    }
}
