/*
 * Each method passes String.valueOf(msg), so a null message prints as "null". The debug flag is
 * static and global, false until setDebugMode(true), and can change at any time.
 */
package com.common.android.ads.tools;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Debug, info and warning lines print only in debug mode
 * (MkSDK.Builder.debugMode); errors always print.
 */
public class TLog {
    private static boolean debug = false;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
