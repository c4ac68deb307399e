/*
 * Replaces the activity's whole content with the given view, such as the Unity player's.
 */
package com.ttgames;

import android.app.Activity;
import android.view.View;

/**
 * Puts the Unity player's view on the activity's screen.
 */
public class UnityTools {

    public static void setContentView(Activity activity, View view) {
        activity.setContentView(view);
    }
}
