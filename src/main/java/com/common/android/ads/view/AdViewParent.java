/*
 * The removed flag starts false and is changed only through setRemoved; this class only stores it.
 */
package com.common.android.ads.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The shared frame that holds the banner views. It remembers whether the banner was removed, so
 * that following an activity does not bring a removed banner back.
 */
public class AdViewParent extends FrameLayout {
    private boolean removed = false;

    public AdViewParent(Context context) {
        super(context);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
