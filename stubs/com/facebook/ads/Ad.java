// Stand-in for Facebook Audience Network (not served here): any ad, as its listeners receive it.
package com.facebook.ads;

/**
 * Empty here, while Audience Network's Ad declares loadAd and destroy.
 */
public interface Ad {
}
