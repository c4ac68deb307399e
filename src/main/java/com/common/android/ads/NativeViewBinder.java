/*
 * The game sets only the ids its layout has. A layout with title, text and icon sets those three
 * and leaves the other four at -1.
 */
package com.common.android.ads;

/**
 * The view ids of a native ad layout, read by NativeViewHolder.fromViewBinder. -1 means the layout
 * has no such view.
 */
public class NativeViewBinder {
    public int titleId = -1;
    public int textId = -1;
    public int callToActionId = -1;
    public int mainImageId = -1;
    public int mediaLayoutId = -1;
    public int iconImageId = -1;
    public int privacyInformationIconImageId = -1;
}
