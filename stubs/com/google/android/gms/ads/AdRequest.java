// Stand-in for Google Mobile Ads (not served here): an ad request, built with no options.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every failed load reports: no ad for an empty unit id. */
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * No keywords or other targeting here, unlike the Google Mobile Ads builder.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
