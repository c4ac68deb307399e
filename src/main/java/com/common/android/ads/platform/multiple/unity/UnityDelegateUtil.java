/*
 * Routes Unity Ads and banner callbacks to delegates chosen by placement ID. initializeUnityAds
 * puts the caller's delegate into one of two static sets. While the SDK reports it is not
 * initialized, it installs one shared UnitySingletonListener as both the ad and the banner
 * listener and starts the SDKs. Each callback on that listener becomes a state code passed to a
 * notify method, which finds the delegate with the matching placement ID and calls the matching
 * delegate method. Error callbacks carry no placement and go to every delegate in the set;
 * onDestory clears both sets and the listener reference.
 */
package com.common.android.ads.platform.multiple.unity;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 单例接口代理类
 *
 */
public final class UnityDelegateUtil {

    private static final String TAG = "UnityDelegateUtil";

    /**
     * Read and written only through the getter and setter; initializeUnityAds uses its own gameId
     * parameter instead, and onDestory resets this to null.
     */
    private static String gameId;

    public static String getGameId() {
        return gameId;
    }

    public static void setGameId(String gameId) {
        UnityDelegateUtil.gameId = gameId;
    }

    /**
     * State codes for notifyUnityAdapterDelegate and notifyUnityAdapterBannerDelegate; the banner
     * path reuses Ready, NotReady, StartOrShow and Click for loaded, unloaded, show and click.
     * Codes 5 and 6 match no case in either switch, and finish goes through
     * notifyUnityAdapterDelegateFinish because it carries a FinishState.
     */
    public static final int UnityAdsReady = 1;
    public static final int UnityAdsNotReady = 2;
    public static final int UnityAdsStartOrShow = 3;
    public static final int UnityAdsClick = 4;
    public static final int UnityAdsPlacementStateChanged = 5;
    public static final int UnityAdsFinish = 6;
    public static final int UnityBannerHide = 7;

    /**
     * Full-screen delegates hold at most one entry per placement ID because
     * addUnityAdapterDelegate rejects repeats; banner delegates are deduplicated only by equals.
     */
    private static Set<UnityAdapterDelegate> mUnityAdapterDelegatesSet = Collections.synchronizedSet(new HashSet<UnityAdapterDelegate>());
    private static Set<UnityAdapterBannerDelegate> mUnityBannerDelegatesSet = Collections.synchronizedSet(new HashSet<UnityAdapterBannerDelegate>());
    private static WeakReference<UnityAdapterDelegate> mAdShowingAdapterDelegate;
    /**
     * Created lazily by getInstance and used as both the ad and the banner listener; onDestory
     * nulls it so the next full initialization creates a new one.
     */
    private static UnitySingletonListener unitySingletonListenerInstance;

    /**
     * 获取单例对象
     *
     * @return
     */
    private static UnitySingletonListener getInstance() {
        if (unitySingletonListenerInstance == null) {
            unitySingletonListenerInstance = new UnitySingletonListener();
        }
        return unitySingletonListenerInstance;
    }

    /**
     * 注册一个代理接口
     *
     * @param unityAdapterDelegate
     */
    public static void addUnityAdapterDelegate(UnityAdapterDelegate unityAdapterDelegate) {

        // One pass both prunes null entries and looks for duplicates: if the same delegate, or any
        // delegate with the same placement ID, is already present it returns without adding, so a
        // second delegate for "video" is ignored and the first keeps getting its events.
        Iterator<UnityAdapterDelegate> iterator = mUnityAdapterDelegatesSet.iterator();
        while (iterator.hasNext()) {
            UnityAdapterDelegate eachUnityAdapterDelegate = iterator.next();
            if (eachUnityAdapterDelegate == null) {
                iterator.remove();
                continue;
            }

            if (eachUnityAdapterDelegate.equals(unityAdapterDelegate)) {
                return;
            }

            if (eachUnityAdapterDelegate.getPlacementId().equals(unityAdapterDelegate.getPlacementId())) {
                return;
            }
        }

        mUnityAdapterDelegatesSet.add(unityAdapterDelegate);
    }

    /**
     * 注册一个banner代理接口
     *
     * @param delegate
     */
    public static void addUnityBannerDelegate(UnityAdapterBannerDelegate delegate) {
        // Only equals is compared, so two different delegates with the same placement ID can both
        // be registered; lookups then return whichever one the HashSet yields first.
        Iterator<UnityAdapterBannerDelegate> iterator = mUnityBannerDelegatesSet.iterator();
        while (iterator.hasNext()) {
            UnityAdapterBannerDelegate eachBannerDelegate = iterator.next();
            if (eachBannerDelegate == null) {
                iterator.remove();
                continue;
            }

            if (eachBannerDelegate.equals(delegate)) {
                return;
            }
        }

        mUnityBannerDelegatesSet.add(delegate);
    }

    /**
     * 开始初始化,用于 Inter and Video
     *
     * @param adapterDelegate
     * @param activity
     * @return
     */
    public static boolean initializeUnityAds(UnityAdapterDelegate adapterDelegate, Activity activity, String gameId) {
        return initializeUnityAds(adapterDelegate, null, activity, gameId);
    }

    /**
     * 开始初始化,用于 Banner
     *
     * @param delegate
     * @param activity
     * @return
     */
    public static boolean initializeUnityAds(UnityAdapterBannerDelegate delegate, Activity activity, String gameId) {
        return initializeUnityAds(null, delegate, activity, gameId);
    }

    /**
     * 开始初始化
     *
     * @param activity
     * @return
     */
    public static boolean initializeUnityAds(UnityAdapterDelegate adapterDelegate,
                                             UnityAdapterBannerDelegate delegate,
                                             Activity activity,
                                             String gameId) {
        //isSupported（）：检测unity是否支持当前设备
        if (!UnityAds.isSupported()) {
            Log.w(TAG, "The current device is not supported by Unity Ads.");
            // On an unsupported device nothing is registered and no SDK call is made.
            return false;
        }

        // Registration comes before the initialized check, so delegates added after the SDK has
        // started are still in the sets the listener routes through.
        if (adapterDelegate != null) {
            addUnityAdapterDelegate(adapterDelegate);
        }
        if (delegate != null) {
            addUnityBannerDelegate(delegate);
        }

        //isInitialized（）：判断广告是否初始化
        if (UnityAds.isInitialized()) {
            // Returning here skips re-installing listeners and re-initializing; true means the SDK
            // is started, not that any placement is ready.
            return true;
        }

        //初始化广告
        UnitySingletonListener unityAdsListener = getInstance();

        //注册banner事件监听
        UnityBanners.setBannerListener(unityAdsListener);

        //注册广告事件监听
        UnityAds.setListener(unityAdsListener);

        //初始化Unity，不开启测试模式
        UnityAds.initialize(activity, gameId, getInstance(), false);

        // Monetization starts with the same game ID but a listener that ignores every callback, so
        // its events reach no delegate.
        UnityMonetization.initialize(activity, gameId, new IUnityMonetizationListener() {
            @Override
            public void onPlacementContentReady(String s, PlacementContent placementContent) {

            }

            @Override
            public void onPlacementContentStateChange(String s, PlacementContent placementContent, UnityMonetization.PlacementContentState placementContentState, UnityMonetization.PlacementContentState placementContentState1) {

            }

            @Override
            public void onUnityServicesError(UnityServices.UnityServicesError unityServicesError, String s) {

            }
        }, false);

        // Initialization is asynchronous; readiness arrives later through onUnityAdsReady and is
        // routed to the delegates.
        return true;
    }

    /**
     * 对UnityDelegate进行转发
     *
     * @param placementId
     * @param state
     */
    public static void notifyUnityAdapterDelegate(String placementId, int state) {

        // Example: onUnityAdsStart("video") arrives as state 3, and the delegate whose
        // getPlacementId() equals "video" gets onUnityAdsStart("video"). An unregistered placement
        // is dropped silently.
        UnityAdapterDelegate unityAdapterDelegate = getUnityAdapterDelegateById(placementId);

        if (unityAdapterDelegate == null) {
            return;
        }

        switch (state) {
            case UnityDelegateUtil.UnityAdsReady:
                unityAdapterDelegate.onUnityAdsReady(placementId);

                break;

            // NotReady is accepted but not passed on to full-screen delegates.
            case UnityDelegateUtil.UnityAdsNotReady:

                break;

            case UnityDelegateUtil.UnityAdsStartOrShow:
                unityAdapterDelegate.onUnityAdsStart(placementId);

                break;

            case UnityDelegateUtil.UnityAdsClick:
                unityAdapterDelegate.onUnityAdsClick(placementId);

                break;
        }
    }

    /**
     * 对UnityDelegate进行转发 错误通知
     * An error names no placement, so every registered delegate hears of it.
     *
     * @param message
     */
    public static void notifyUnityAdapterDelegateWithError(String message, UnityAds.UnityAdsError unityAdsError) {
        // Iterates a copy: the ArrayList constructor reads the set through toArray, which the
        // synchronized wrapper runs under its lock, and a delegate may add or remove entries
        // during its callback without disturbing this loop.
        for (UnityAdapterDelegate unityAdapterDelegate : new ArrayList<>(mUnityAdapterDelegatesSet)) {
            unityAdapterDelegate.onUnityAdsError(unityAdsError, message);
        }
    }

    /**
     * 对UnityDelegate进行转发 finish回调
     *
     * @param placementId
     * @param unityAdsFinishState
     */
    public static void notifyUnityAdapterDelegateFinish(String placementId, UnityAds.FinishState unityAdsFinishState) {
        // The SDK's FinishState is handed to the delegate unchanged; with no delegate for the
        // placement the result is dropped.
        UnityAdapterDelegate unityAdapterDelegate = getUnityAdapterDelegateById(placementId);

        if (unityAdapterDelegate == null) {
            return;
        }

        unityAdapterDelegate.onUnityAdsFinish(placementId, unityAdsFinishState);

    }

    /**
     * view is non-null only for the loaded state; the listener passes null for every other banner
     * event.
     */
    public static void notifyUnityAdapterBannerDelegate(String placementId, int state, View view) {
        UnityAdapterBannerDelegate delegate = getUnityAdapterBannerDelegateById(placementId);
        if (delegate == null) {
            return;
        }

        switch (state) {
            case UnityDelegateUtil.UnityAdsReady:
                delegate.onUnityBannerLoaded(placementId, view);

                break;

            case UnityDelegateUtil.UnityAdsNotReady:
                delegate.onUnityBannerUnloaded(placementId);

                break;

            case UnityDelegateUtil.UnityAdsStartOrShow:
                delegate.onUnityBannerShow(placementId);

                break;

            case UnityDelegateUtil.UnityAdsClick:
                delegate.onUnityBannerClick(placementId);

                break;
            case UnityBannerHide:
                delegate.onUnityBannerHide(placementId);

                break;
        }
    }

    /**
     * Iterates a copy for the same reasons as the full-screen error path.
     */
    public static void notifyUnityAdapterBannerDelegateError(String errorMsg) {
        // A banner error names no placement, so every registered banner delegate hears of it.
        for (UnityAdapterBannerDelegate delegate : new ArrayList<>(mUnityBannerDelegatesSet)) {
            delegate.onUnityBannerError(errorMsg);
        }
    }

    /**
     * 根据placementId找到对应的委托
     *
     * @param placementId
     * @return
     */
    public static UnityAdapterDelegate getUnityAdapterDelegateById(String placementId) {

        // Returns the first delegate whose placement ID equals the argument and skips delegates
        // with a null ID; a null placementId never matches, so it yields null.
        for (UnityAdapterDelegate unityAdapterDelegate : mUnityAdapterDelegatesSet) {

            if (unityAdapterDelegate.getPlacementId() != null) {
                if (unityAdapterDelegate.getPlacementId().equals(placementId)) {

                    return unityAdapterDelegate;
                }
            }
        }

        return null;
    }

    public static UnityAdapterBannerDelegate getUnityAdapterBannerDelegateById(String placementId) {
        for (UnityAdapterBannerDelegate delegate : mUnityBannerDelegatesSet) {
            if (delegate.getPlacementId() != null && delegate.getPlacementId().equals(placementId)) {
                return delegate;
            }
        }
        return null;
    }

    /**
     * The single listener the SDK calls; each callback only turns into a notify call, so all
     * routing happens in the static methods above.
     */
    private static final class UnitySingletonListener implements IUnityAdsExtendedListener, IUnityBannerListener {

        @Override
        public void onUnityAdsClick(String placementId) {

            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityDelegateUtil.UnityAdsClick);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            UnityDelegateUtil.notifyUnityAdapterDelegateWithError(message, error);
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {

            UnityDelegateUtil.notifyUnityAdapterDelegateFinish(placementId, result);
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
            //仅记录新的状态
            Log.e(TAG, "onUnityAdsPlacementStateChanged,NEW STATE = " + newState);
        }

        @Override
        public void onUnityAdsReady(String placementId) {

            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityDelegateUtil.UnityAdsReady);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterDelegate(placementId, UnityDelegateUtil.UnityAdsStartOrShow);
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityDelegateUtil.UnityAdsReady, view);
        }

        @Override
        public void onUnityBannerUnloaded(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityDelegateUtil.UnityAdsNotReady, null);
        }

        @Override
        public void onUnityBannerShow(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityDelegateUtil.UnityAdsStartOrShow, null);
        }

        @Override
        public void onUnityBannerClick(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityDelegateUtil.UnityAdsClick, null);
        }

        @Override
        public void onUnityBannerHide(String placementId) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegate(placementId, UnityDelegateUtil.UnityBannerHide, null);
        }

        @Override
        public void onUnityBannerError(String message) {
            UnityDelegateUtil.notifyUnityAdapterBannerDelegateError(message);
        }
    }

    /**
     * Clears registrations and the listener reference but leaves the SDK running; if it still
     * reports initialized, a later initializeUnityAds registers new delegates and returns before
     * calling setListener again.
     */
    public static void onDestory() {
        if (mUnityBannerDelegatesSet != null) {
            mUnityBannerDelegatesSet.clear();
        }
        if (mUnityAdapterDelegatesSet != null) {
            mUnityAdapterDelegatesSet.clear();
        }
        unitySingletonListenerInstance = null;
        gameId = null;
    }
}
