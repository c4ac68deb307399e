/*
 * Two static checks on outside state: the manifest meta-data for debug mode, and the tracked main
 * activity for whether ads events are silenced.
 */
package com.common.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.android.LaunchActivity;

public class Utils {

    /**
     * Debug mode: the manifest meta-data DebugMode. Missing or unreadable reads as false.
     */
    public static boolean isDebug(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean gives false when the key is missing, so only a stored true turns debug
            // mode on.
            return ai.metaData != null && ai.metaData.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ads events are silenced when the game's main activity turns events off
     * (LaunchActivity.enableEvent).
     */
    public static boolean isDisabeAdsEventToast() {
        Activity main = CustomActivityManager.getInstance().getMainActivity();
        // No main activity, or one that is not a LaunchActivity, leaves events on, since
        // instanceof is false for null.
        return main instanceof LaunchActivity && !((LaunchActivity) main).enableEvent();
    }
}
