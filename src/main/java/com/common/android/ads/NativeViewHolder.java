/*
 * Builds a holder of direct references to the child views of one inflated native ad layout, so
 * that title, text, images, media and call-to-action can be filled without repeated lookups.
 * fromViewBinder reads each id from a NativeViewBinder and looks it up under the given root view.
 * When any found view has the wrong type, it returns a shared empty holder instead.
 */
package com.common.android.ads;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.tools.TLog;

public class NativeViewHolder {

    /**
     * Shared fallback returned only on a type mismatch. Its view fields are never set here, so
     * callers must null-check views before using them.
     */
    static final NativeViewHolder EMPTY_VIEW_HOLDER = new NativeViewHolder();

    /**
     * The main view in the inflated xml in which all views reside.
     */
    public View mainView;

    /**
     * Text view for the title.
     */
    public TextView titleView;

    /**
     * Text view for the text.
     */
    public TextView textView;

    /**
     * Button for the call to action.
     */
    public Button callToActionView;

    /**
     * View for the main image.
     */
    public ImageView mainImageView;

    /**
     * Layout to contain the mediaView.
     */
    public RelativeLayout mediaLayout;

    /**
     * View for the privacy information icon.
     */
    public ImageView privacyInformationIconImageView;

    /**
     * View for the icon image.
     */
    public ImageView iconImageView;

    private NativeViewHolder() {
    }

    /**
     * Negative ids are skipped and leave their field null. An id that is not found under view also
     * yields null, because findViewById returns null in that case.
     */
    public static NativeViewHolder fromViewBinder(View view, NativeViewBinder viewBinder) {
        NativeViewHolder nativeViewHolder = new NativeViewHolder();
        nativeViewHolder.mainView = view;
        try {
            if (viewBinder.titleId > -1) {
                nativeViewHolder.titleView = (TextView) view.findViewById(viewBinder.titleId);
            }
            if (viewBinder.textId > -1) {
                nativeViewHolder.textView = (TextView) view.findViewById(viewBinder.textId);
            }
            if (viewBinder.callToActionId > -1) {
                nativeViewHolder.callToActionView = (Button) view.findViewById(viewBinder.callToActionId);
            }
            if (viewBinder.mainImageId > -1) {
                nativeViewHolder.mainImageView = (ImageView) view.findViewById(viewBinder.mainImageId);
            }
            if (viewBinder.mediaLayoutId > -1) {
                nativeViewHolder.mediaLayout = (RelativeLayout) view.findViewById(viewBinder.mediaLayoutId);
            }
            if (viewBinder.iconImageId > -1) {
                nativeViewHolder.iconImageView = (ImageView) view.findViewById(viewBinder.iconImageId);
            }
            if (viewBinder.privacyInformationIconImageId > -1) {
                nativeViewHolder.privacyInformationIconImageView = (ImageView)
                        view.findViewById(viewBinder.privacyInformationIconImageId);
            }

            return nativeViewHolder;
        } catch (ClassCastException exception) {
            TLog.e("NativeViewHolder", "Could not cast from id in ViewBinder to expected View type");
            return EMPTY_VIEW_HOLDER;
        }
    }

}
