/*
 * Runs a task on the main thread from any thread, using one handler on the main looper that every
 * caller shares.
 */
package com.common.android.analyticscenter.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's base application: gives every class a way to run code on the main thread.
 */
public class BaseApplication extends Application {
    /**
     * Bound to the main looper, so posted tasks run there whatever thread first loads the class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task at once when called on the main thread, else posts it to the main looper.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
