/*
 * Has one constant, so every failure reported through onAdsFailed carries NETWORK_NO_FILL.
 */
package com.common.android.ads;

/**
 * Why an ad failed, as AdsListener.onAdsFailed reports it.
 */
public enum AdsErrorCode {
    NETWORK_NO_FILL
}
