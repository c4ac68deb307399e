/*
 * One shared instance holds at most one mask view: showMask replaces any earlier mask, closeMask
 * detaches it, and destroy closes it and drops the singleton.
 */
package com.common.android.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dimming cover over the activity while an ad opens: it takes every touch until it is closed.
 */
public class LockMask {
    private static LockMask instance;

    private View mask;

    public static synchronized LockMask getInstance() {
        if (instance == null) {
            instance = new LockMask();
        }
        return instance;
    }

    /**
     * Covers the activity's content with black at the given alpha (0-255) until closeMask. The
     * callers give no time limit (-1000).
     */
    public void showMask(Activity activity, int time, int alpha) {
        // Closing first keeps repeated calls from stacking masks.
        closeMask();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Without a content view no mask is shown, and the earlier one has already been removed.
        if (content == null) {
            return;
        }
        mask = new View(activity);
        mask.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Clickable, so touches stop at the mask instead of reaching the views beneath it.
        mask.setClickable(true);
        // Added as the last child, so it draws above everything already in the content.
        content.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void closeMask() {
        if (mask != null && mask.getParent() != null) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        mask = null;
    }

    public static void destroy() {
        if (instance != null) {
            instance.closeMask();
            instance = null;
        }
    }
}
