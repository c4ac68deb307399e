// Stand-in for Google Ad Manager (not served here): a banner like the AdMob one, a plain blue view of its first ad size.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(0xFF4285F4);
    }

    public void setAdSizes(AdSize... adSizes) {
        // Only the first size counts here, while Ad Manager may serve any listed size.
        setAdSize(adSizes[0]);
    }
}
