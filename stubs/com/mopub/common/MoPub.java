// Stand-in for the MoPub SDK (not served here): starts at once and says so on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.i("MoPub", "initialized, ad unit id = " + configuration.adUnitId);
        if (listener != null) {
            // Reports done at once; the real SDK initializes in the background.
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }
}
