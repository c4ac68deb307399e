// Stand-in for Unity Ads (not served here): once initialized with a game id, each placement the app asks about loads and is reported ready; a show plays 1 s, finishes COMPLETED and loads the placement again.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    /** How long a shown ad plays before it finishes, in ms. */
    private static final long ON_SCREEN_MS = 1000;

    /** Placements asked about (they load once initialized) and placements loaded, kept for the whole process. */
    private static final Set<String> placements = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> ready = Collections.synchronizedSet(new HashSet<String>());
    private static boolean initialized;
    private static IUnityAdsExtendedListener listener;

    public enum FinishState {
        COMPLETED
    }

    /**
     * Empty here; the real enum lists the kinds of error.
     */
    public enum UnityAdsError {
    }

    public enum PlacementState {
    }

    /** Every device is supported here. */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setListener(IUnityAdsExtendedListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsExtendedListener unityAdsListener, boolean testMode) {
        listener = unityAdsListener;
        if (TextUtils.isEmpty(gameId)) {
            Log.e("UnityAds", "initialize needs a game id");
            return;
        }
        initialized = true;
        synchronized (placements) {
            for (String placementId : placements) {
                load(placementId);
            }
        }
    }

    /** Asking about a placement for the first time starts its load (when initialized). */
    public static boolean isReady(String placementId) {
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        // A placement loads only after isReady names it; the real SDK loads the placements set up
        // for the game at initialization.
        if (placements.add(placementId) && initialized) {
            load(placementId);
        }
        return ready.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (placementId == null || !ready.remove(placementId)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            if (listener != null) {
                listener.onUnityAdsStart(placementId);
            }
        });
        handler.postDelayed(() -> {
            if (listener != null) {
                // Always COMPLETED here; a real show can also end SKIPPED or ERROR.
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            load(placementId);
        }, ON_SCREEN_MS);
    }

    private static void load(final String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready.add(placementId);
            if (listener != null) {
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
