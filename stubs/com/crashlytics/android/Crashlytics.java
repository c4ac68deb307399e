// Stand-in for Crashlytics (not served): logException writes the exception with its stack to the log, tag Crashlytics.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    /**
     * Only logs here, while Crashlytics reports it as a non-fatal issue.
     */
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Non-fatal exception: " + throwable, throwable);
    }
}
