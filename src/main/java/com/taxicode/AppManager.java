/*
 * Forwards each activity lifecycle event, with the same activity, to the CustomActivityManager
 * singleton. That lets it count started activities and track the top activity, the main activity
 * and in-app switches. It keeps no state of its own.
 */
package com.taxicode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.common.android.utils.CustomActivityManager;

/**
 * The activity lifecycle callbacks that MyApplication.putCallback loads by name: they feed
 * CustomActivityManager.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Creation and saved state carry nothing the tracker uses, so these callbacks stay empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        CustomActivityManager.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        CustomActivityManager.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CustomActivityManager.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        CustomActivityManager.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        CustomActivityManager.getInstance().onActivityDestroyed(activity);
    }
}
