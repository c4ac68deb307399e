// Stand-in for the MoPub SDK (not served here): why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * The real enum has many more codes.
     */
    NO_FILL
}
