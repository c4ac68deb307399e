/*
 * Holds string constants for ad analytics events, parameter keys, log actions and log tags, plus
 * static helpers that forward ad events to AnalyticsCenter. A process-wide switch gates sending:
 * every send method does nothing until enableAdsEvent is called, and also whenever
 * Utils.isDisabeAdsEventToast reports true. The three send methods each route to a different
 * AnalyticsCenter method, so the caller chooses one by the payload shape needed.
 */
package com.common.android.ads.platform;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.utils.Utils;

public class AdsMsg {

    public static final String AD_EVENT_REQUEST = "ads_request";
    public static final String AD_EVENT_LOADED = "ads_loaded";
    public static final String AD_EVENT_SHOWED = "ads_showed";
    public static final String AD_EVENT_CLICKED = "ads_clicked";
    public static final String AD_EVENT_SHOW_FAILED = "ads_show_failed";

    public static final String AD_ID_KEY = "ads_id";

    public static final String SUB_APP_ID_KEY = "subapp_id";

    public static final String IS_NEW_CREATIVE_KEY = "is_new_creative";

    /**
     * ads log event action include initiate, recovery, queue, resume, ads_clicked, ads_closed, ads_showed_15s
     * ads_showed_%ds
     */
    public static final String AD_LOG_FROM_INIT = "initiate";
    public static final String AD_LOG_FROM_RECOVERY = "recovery";
    public static final String AD_LOG_FROM_QUEUE = "queue_";
    public static final String AD_LOG_FROM_RESUME = "resume";

    public static final String AD_LOG_FROM_CLICKED = "ads_clicked";
    public static final String AD_LOG_FROM_CLOSE = "ads_closed";

    /**
     * ads trigger showing,include ads_clicked, ads_closed, ads_showed_15s, ads_showed_%ds
     */
    public static final String AD_LOG_FROM_SHOW15 = "ads_showed_15s";
    /**
     * This is a format pattern rather than a final value: String.format(AD_LOG_FROM_SHOW12, 12)
     * yields "ads_showed_12s".
     */
    public static final String AD_LOG_FROM_SHOW12 = "ads_showed_%ds";


    /**
     * ads log tag for different Ads type
     */
    public static final String AD_LOG_TAG_BANNER = "BannerLog";
    public static final String AD_LOG_TAG_INTERSTITIAL = "InterstitialLog";
    public static final String AD_LOG_TAG_REWARDED = "RewardedLog";
    public static final String AD_LOG_TAG_HOUSE_INTERSTITIAL = "HouseLog";
    public static final String AD_LOG_TAG_RECT = "RectLog";

    public static final String AD_EVENT_VIDEO_REQUEST = "video_request";
    public static final String AD_EVENT_VIDEO_CLICKED = "video_clicked";
    public static final String AD_EVENT_VIDEO_DOWNLOAD_START = "video_download_start";
    public static final String AD_EVENT_VIDEO_DOWNLOAD_SUCCESS = "video_download_success";
    public static final String AD_EVENT_VIDEO_LOAD_FAILED = "video_load_failed";
    public static final String AD_EVENT_VIDEO_SHOWED = "video_showed";
    public static final String AD_EVENT_VIDEO_CLOSED = "video_closed";
    public static final String AD_EVENT_VIDEO_LOADED = "video_loaded";

    public static final String KEY_VIDEO_NAME = "video_name";
    public static final String KEY_VIDEO_VIEW_TIME = "view_time";
    public static final String KEY_VIDEO_DOWNLOAD_TIME = "download_time";
    public static final String KEY_VIDEO_FAILD_REASON = "failed_reason";
    public static final String VIDEO_FAILD_REASON_1 = "download_failed";
    public static final String VIDEO_FAILD_REASON_2 = "request_failed";
    public static final String VIDEO_FAILD_REASON_3 = "others";

    public static final String AD_SHOW_FAILED_REASON_EXIST = "show_exist";
    public static final String AD_SHOW_FAILED_REASON_L_FAILED = "loaded_failed";

    /**
     * Starts false, so no ad event is sent until enableAdsEvent runs. Because it is static, one
     * toggle affects all callers in the process.
     */
    private static boolean bAdsEvent = false;

    public static void disableAdsEvent() {
        bAdsEvent = false;
    }

    public static void enableAdsEvent() {
        bAdsEvent = true;
    }

    /**
     * send ads event to the analytics center
     *
     * @param action argument for the event
     * @param value  value to the argument
     */
    public static void sendAdsEvent(String action, String value) {
        // Both guards are checked before AnalyticsCenter is reached, and either one drops the
        // event without an error or any queueing.
        if (!bAdsEvent) {
            return;
        }
        if (Utils.isDisabeAdsEventToast()) {
            return;
        }
        AnalyticsCenter.getInstace().sendAdsEvents(action, value);
    }

    /**
     * Sends the action with a named parameter and a Bundle through sendAdsEventsWithExtra, under
     * the same two guards as sendAdsEvent.
     */
    public static void sendAdsEventWithExtra(String action, String param, Bundle value) {
        if (!bAdsEvent) {
            return;
        }
        if (Utils.isDisabeAdsEventToast()) {
            return;
        }
        AnalyticsCenter.getInstace().sendAdsEventsWithExtra(action, param, value);
    }

    /**
     * This overload takes no parameter name and goes to sendEvent2Firebase instead, so the two
     * sendAdsEventWithExtra overloads reach different AnalyticsCenter methods.
     */
    public static void sendAdsEventWithExtra(String action, Bundle value) {
        if (!bAdsEvent) {
            return;
        }
        if (Utils.isDisabeAdsEventToast()) {
            return;
        }
        AnalyticsCenter.getInstace().sendEvent2Firebase(action, value);
    }

    /**
     * send call ads show event
     *
     * @param action_value show failed value, loaded failed, show exist
     */
    public static void sendCallAdsShowEvent(String action_value) {
        Bundle bundle = new Bundle();
        // A null or empty reason still sends "call_ads_show", just with an empty Bundle. For
        // example, sendCallAdsShowEvent(AD_SHOW_FAILED_REASON_EXIST) adds
        // show_failed_reason=show_exist. The event still passes through the same two guards via
        // sendAdsEventWithExtra.
        if (!TextUtils.isEmpty(action_value)) {
            bundle.putString("show_failed_reason", action_value);
        }
        sendAdsEventWithExtra("call_ads_show", bundle);
    }
}
