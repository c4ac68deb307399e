/*
 * The shared instance is created on the first getInstace call, which is synchronized so that
 * concurrent first calls get the same object. Every event goes to FirebaseAnalytics through the
 * application context from CustomActivityManager.
 */
package com.common.android.analyticscenter;

import android.os.Bundle;

import com.common.android.ads.platform.AdsMsg;
import com.common.android.utils.CustomActivityManager;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the SDK's analytics events to Firebase Analytics.
 */
public class AnalyticsCenter {
    private static AnalyticsCenter instance;

    public static synchronized AnalyticsCenter getInstace() {
        if (instance == null) {
            instance = new AnalyticsCenter();
        }
        return instance;
    }

    public void sendEvent2Firebase(String eventName, Bundle params) {
        FirebaseAnalytics.getInstance(CustomActivityManager.getInstance().getApplicationContext()).logEvent(eventName, params);
    }

    /**
     * An ads event: the action is the event name, the value the ad unit id.
     */
    public void sendAdsEvents(String action, String value) {
        sendAdsEventsWithExtra(action, value, new Bundle());
    }

    /**
     * An ads event with extra parameters: the param is the ad unit id, sent with the extras.
     */
    public void sendAdsEventsWithExtra(String action, String param, Bundle value) {
        // Copies the extras so the caller's Bundle is not changed. An extra already stored under
        // AD_ID_KEY is replaced by the unit id.
        Bundle bundle = new Bundle(value);
        bundle.putString(AdsMsg.AD_ID_KEY, param);
        sendEvent2Firebase(action, bundle);
    }
}
