/*
 * Has a single method, so a lambda can implement it; each call hands over one record as a map.
 */
package com.common.android.ads.listener;

import java.util.HashMap;

/**
 * Receives ads analytics records (keys Category, Action and Label).
 */
public interface AdsAnalyticsListener {
    void onAdsAnalytics(HashMap<String, Object> data);
}
