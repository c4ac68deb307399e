/*
 * Defines the vendor prefixes used in configured ad id strings and the integer codes they map to,
 * with getVendorName turning a code back into its prefix. AdUnitEntry matches these prefixes with
 * startsWith, so none may begin another; ending each with '-' and using only '_' inside keeps that
 * true. A new prefix that begins an existing one would let whichever check runs first in
 * AdUnitEntry win.
 */
package com.common.android.ads.platform.multiple;

public class AdVendor {

    public static final String DFP = "DFP-";
    public static final String FAN = "FAN-";//Facebook Audience Network
    public static final String FAN_NATIVE = "FAN_NATIVE-";//Facebook Audience Network Native
    public static final String FAN_NATIVEBANNER = "FAN_NATIVE_BANNER-";
    public static final String ADCOLONY = "ADCOLONY-";//AdColony
    public static final String ADMOB = "ADMOB-";
    public static final String ADMOB_NATIVE = "ADMOB_NATIVE-";//AdMob Native
    public static final String MOPUB = "MOPUB-";
    public static final String APPLOVIN = "APPLOVIN-";//AppLovin
    public static final String UNITY = "UNITY-";//Unity
    public static final String DFP_VIDEO_NATIVE = "DFP_VIDEO_NATIVE-";//DFP for video native ads

    /**
     * Codes run from 1 to 11 with no gaps; -1, which AdUnitEntry uses for no match, lies outside
     * this range.
     */
    public static final int AD_VENDOR_DFP = 1;
    public static final int AD_VENDOR_FAN = 2;
    public static final int AD_VENDOR_ADCOLONY = 3;
    public static final int AD_VENDOR_FAN_NATIVE = 4;
    public static final int AD_VENDOR_ADMOB = 5;
    public static final int AD_VENDOR_MOPUB = 6;
    public static final int AD_VENDOR_APPLOVIN = 7;//AppLovin
    public static final int AD_VENDOR_UNITY = 8;
    public static final int AD_VENDOR_ADMOB_NATIVE = 9;
    public static final int AD_VENDOR_FAN_NATIVEBANNER = 10;
    public static final int AD_VENDOR_DFP_VIDEO_NATIVE = 11;

    /**
     * Returns the prefix string, trailing '-' included, for a known code; for example, 7 gives
     * "APPLOVIN-". Any other code, such as -1, returns "Null".
     */
    public static String getVendorName(int vendor) {
        String vendorName = "Null";
        switch (vendor) {
            case AD_VENDOR_ADCOLONY:
                vendorName = AdVendor.ADCOLONY;
                break;
            case AD_VENDOR_ADMOB:
                vendorName = AdVendor.ADMOB;
                break;
            case AD_VENDOR_DFP:
                vendorName = AdVendor.DFP;
                break;
            case AD_VENDOR_FAN:
                vendorName = AdVendor.FAN;
                break;
            case AD_VENDOR_MOPUB:
                vendorName = AdVendor.MOPUB;
                break;
            case AD_VENDOR_APPLOVIN:
                vendorName = AdVendor.APPLOVIN;
                break;
            case AD_VENDOR_FAN_NATIVE:
                vendorName = AdVendor.FAN_NATIVE;
                break;
            case AD_VENDOR_UNITY:
                vendorName = AdVendor.UNITY;
                break;
            case AD_VENDOR_ADMOB_NATIVE:
                vendorName = AdVendor.ADMOB_NATIVE;
                break;
            case AD_VENDOR_FAN_NATIVEBANNER:
                vendorName = AdVendor.FAN_NATIVEBANNER;
                break;
            case AD_VENDOR_DFP_VIDEO_NATIVE:
                vendorName = AdVendor.DFP_VIDEO_NATIVE;
                break;
        }
        return vendorName;
    }

}
