// Stand-in for Facebook Audience Network (not served here): why an ad failed.
package com.facebook.ads;

/**
 * No error code here, unlike Audience Network's AdError.
 */
public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
