/*
 * Tracks the app's activities from lifecycle events that arrive in platform order. Starts and
 * stops keep the count that decides whether the app is in the background. Each resume compares the
 * arriving activity with the one paused just before it, to tell an in-app switch from a return.
 * One lazily made singleton holds all of this, and it holds activities only through weak
 * references, so a finished one is never kept alive.
 */
package com.common.android.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Knows the app's activities: the application context (from MkSDK.init), the main activity (from
 * LaunchActivity), the top activity and whether the app is in the background (from the lifecycle
 * callbacks of com.taxicode.AppManager), and whether a resume comes back from another activity of
 * this app.
 */
public class CustomActivityManager {
    private static CustomActivityManager instance;

    private Context applicationContext;
    private WeakReference<Activity> mainActivity;
    private WeakReference<Activity> topActivity;
    private int startedActivities;

    /** The activity that was paused last while the app stayed in the foreground. */
    private WeakReference<Activity> lastPaused;
    /** The activity that left for another activity of this app: the record of an in-app switch. */
    private WeakReference<Activity> leftForInApp;
    /**
     * Recomputed at every resume; resumeFromInAppActivity also requires the activity to still be
     * the top one.
     */
    private boolean resumedFromInApp;

    public static synchronized CustomActivityManager getInstance() {
        if (instance == null) {
            instance = new CustomActivityManager();
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        // Keeps the application context, so an activity passed in is not held beyond its own life.
        this.applicationContext = context.getApplicationContext();
    }

    public Activity getMainActivity() {
        return mainActivity == null ? null : mainActivity.get();
    }

    public void setMainActivity(Activity activity) {
        this.mainActivity = new WeakReference<>(activity);
    }

    public Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    /** True while no activity of the app is started. */
    public boolean isAppBackground() {
        return startedActivities <= 0;
    }

    /**
     * True when this resumed activity comes back from another activity of this app (an ad, the web
     * view) rather than from the background.
     */
    public boolean resumeFromInAppActivity(Activity activity) {
        return resumedFromInApp && getTopActivity() == activity;
    }

    /** Forgets the in-app switch, so the next resume counts as a return from the background. */
    public void clearRecord() {
        leftForInApp = null;
    }

    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    public void onActivityResumed(Activity activity) {
        // True only when this activity is the one recorded as leaving: A pauses, B resumes
        // (records A), B pauses, A resumes, which gives true for A.
        resumedFromInApp = leftForInApp != null && leftForInApp.get() == activity;
        Activity paused = lastPaused == null ? null : lastPaused.get();
        // Records the paused activity as having left for this one; when the same activity pauses
        // and resumes, as under a dialog, nothing is recorded.
        leftForInApp = paused != null && paused != activity ? lastPaused : null;
        topActivity = new WeakReference<>(activity);
    }

    public void onActivityPaused(Activity activity) {
        lastPaused = new WeakReference<>(activity);
    }

    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // Reaching zero started activities clears both records, so a return from the background
        // never counts as an in-app return.
        if (isAppBackground()) {
            lastPaused = null;
            leftForInApp = null;
        }
    }

    public void onActivityDestroyed(Activity activity) {
        // Each reference is cleared only while it still points at this activity, so a newer top or
        // main activity survives.
        if (getTopActivity() == activity) {
            topActivity = null;
        }
        if (getMainActivity() == activity) {
            mainActivity = null;
        }
    }
}
