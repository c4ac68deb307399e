package com.common.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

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
            return ai.metaData != null && ai.metaData.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ads events are silenced while the app runs in debug mode, as LaunchActivity.enableEvent
     * turns events off in debug mode.
     */
    public static boolean isDisabeAdsEventToast() {
        return isDebug(CustomActivityManager.getInstance().getApplicationContext());
    }
}
