// Stand-in for Google Mobile Ads (not served here): options of a native ad (the stand-in plays no video).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    /**
     * Lacks the AdChoices and image options of the real builder.
     */
    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
