// Stand-in for Unity Monetization (not served here): starts with the game id and serves no placement content.
package com.unity3d.services.monetization;

import android.app.Activity;
import android.util.Log;

public class UnityMonetization {
    public enum PlacementContentState {
    }

    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener listener, boolean testMode) {
        // Never calls the listener, unlike the real SDK.
        Log.i("UnityMonetization", "initialized, game id = " + gameId + "; no placement content is served");
    }
}
