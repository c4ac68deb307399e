// Stand-in for Google Ad Manager (not served here): an ad request; the stand-in's ads take no targeting.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.AdRequest;

/**
 * Extends AdRequest here, unlike the real class, so it passes to loadAd(AdRequest).
 */
public class PublisherAdRequest extends AdRequest {
    public static class Builder {
        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
