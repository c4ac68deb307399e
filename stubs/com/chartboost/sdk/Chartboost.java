// Stand-in for Chartboost (not served here): the cross-promotion start, written to the log (tag Chartboost).
package com.chartboost.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

public class Chartboost {
    /**
     * Only writes to the log here, while Chartboost's own startWithAppId starts its ad SDK.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
            Log.e("Chartboost", "not started: needs an activity, an app id and an app signature");
            return;
        }
        Log.i("Chartboost", "started, app id = " + appId);
    }
}
