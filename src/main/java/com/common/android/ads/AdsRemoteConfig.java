/*
 * Holds ads settings mapped from JSON, where each @SerializedName gives the key a field is read
 * from. fromLocalConfig reads the string saved under LOCAL_CONFIG_KEY and returns null when
 * nothing is saved; otherwise it hands the string to AppUtils.fromJson for this class. Plain
 * fields and getters follow; the list getters return the live lists, so a caller that changes one
 * changes this object.
 */
package com.common.android.ads;

import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Ads settings from the remote config: SDK ids, ad unit lists that replace the manifest ones, the
 * banner turn and queue timers (seconds) and the 1-based ad numbers that a failed ad is queued in
 * queue 1 by. The game stores the config JSON with
 * InternalInterfaceManager.updateLocalJsonConfig(LOCAL_CONFIG_KEY, json).
 */
public class AdsRemoteConfig {
    /**
     * The game's updateLocalJsonConfig call and fromLocalConfig must use this same key, or the
     * config is never found.
     */
    public static final String LOCAL_CONFIG_KEY = "remote_config";

    @SerializedName("admob_app_id")
    private String admobAppID;
    @SerializedName("mopub_any_id")
    private String mopubAnyId;
    @SerializedName("unity_game_id")
    private String unityGameID;

    @SerializedName("phone_banner_ids")
    private String phoneBannerIds;
    @SerializedName("pad_banner_ids")
    private String padBannerIds;
    @SerializedName("phone_interstitial_ids")
    private String phoneInterstitialIds;
    @SerializedName("pad_interstitial_ids")
    private String padInterstitialIds;
    @SerializedName("phone_house_interstitial_ids")
    private String phoneHouseInterstitialIds;
    @SerializedName("pad_house_interstitial_ids")
    private String padHouseInterstitialIds;

    /**
     * Defaults are the values AdsManager and MkMultipleBanners use without a config.
     */
    @SerializedName("banner_refresh_timer")
    private int bannerRefreshTimer = 15;
    @SerializedName("request_time_interval")
    private int requestTimeInterval = 3;
    @SerializedName("banner_queue_timer1")
    private int bannerQueueTimer1 = 10;
    @SerializedName("banner_queue_timer2")
    private int bannerQueueTimer2 = 10;
    @SerializedName("interstitial_queue_timer1")
    private int interstitalQueueTimer1 = 10;
    @SerializedName("interstitial_queue_timer2")
    private int interstitalQueueTimer2 = 10;

    /**
     * Numbers are 1-based: [1, 3] names the first and third unit of a list. This differs from the
     * 0-based index RewardedAds gives each reward.
     */
    @SerializedName("banner_in_q1_indexs")
    private List<Integer> inQ1BannerIndexs = new ArrayList<>();
    @SerializedName("interstitial_in_q1_indexs")
    private List<Integer> normalInterstitialInQ1Indexs = new ArrayList<>();
    @SerializedName("house_interstitial_in_q1_indexs")
    private List<Integer> houseInterstitialInQ1Indexs = new ArrayList<>();

    /**
     * The config the game stored under LOCAL_CONFIG_KEY, or null when none is stored.
     */
    public static AdsRemoteConfig fromLocalConfig() {
        String json = InternalInterfaceManager.getLocalJsonConfig(LOCAL_CONFIG_KEY);
        // TextUtils.isEmpty treats null and zero-length alike, so neither reaches the parse and
        // both give null.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return AppUtils.fromJson(json, AdsRemoteConfig.class);
    }

    public String getAdmobAppID() {
        return admobAppID;
    }

    public String getMopubAnyId() {
        return mopubAnyId;
    }

    public String getUnityGameID() {
        return unityGameID;
    }

    public String getPhoneBannerIds() {
        return phoneBannerIds;
    }

    public String getPadBannerIds() {
        return padBannerIds;
    }

    public String getPhoneInterstitialIds() {
        return phoneInterstitialIds;
    }

    public String getPadInterstitialIds() {
        return padInterstitialIds;
    }

    public String getPhoneHouseInterstitialIds() {
        return phoneHouseInterstitialIds;
    }

    public String getPadHouseInterstitialIds() {
        return padHouseInterstitialIds;
    }

    public int getBannerRefreshTimer() {
        return bannerRefreshTimer;
    }

    public int getRequestTimeInterval() {
        return requestTimeInterval;
    }

    public int getBannerQueueTimer1() {
        return bannerQueueTimer1;
    }

    public int getBannerQueueTimer2() {
        return bannerQueueTimer2;
    }

    public int getInterstitalQueueTimer1() {
        return interstitalQueueTimer1;
    }

    public int getInterstitalQueueTimer2() {
        return interstitalQueueTimer2;
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public List<Integer> getInQ1BannerIndexs() {
        return inQ1BannerIndexs;
    }

    public List<Integer> getNormalInterstitialInQ1Indexs() {
        return normalInterstitialInQ1Indexs;
    }

    public List<Integer> getHouseInterstitialInQ1Indexs() {
        return houseInterstitialInQ1Indexs;
    }
}
