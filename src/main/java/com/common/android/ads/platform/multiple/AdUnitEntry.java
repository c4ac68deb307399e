/*
 * Parses a configured ad id string made of a vendor prefix plus a unit id into a vendor code and a
 * bare unit id. For the DFP video native prefix it also extracts an optional extra that follows a
 * '|' separator. The string constructor runs matchVendor, parseForAdID and parseForExtra on the
 * same input, and each one tests the AdVendor prefixes independently. The static helpers give the
 * same prefix-to-code mapping, and its reverse, without building an entry. An unknown or empty
 * string leaves vendor at -1 and the unit id null, and index stays -1 until setIndex is called.
 */
package com.common.android.ads.platform.multiple;

import android.text.TextUtils;

public class AdUnitEntry {

    /**
     * Stays -1 until set; -1 is also the result for an unrecognised prefix.
     */
    private int vendor = -1;//广告提供商
    private String adUnitId = null;//广告ID
    private int index = -1;//当前广告位序号

    /**
     * Only filled from the string for the DFP video native prefix; null otherwise.
     */
    private String extra;

    /**
     * Leaves vendor and index at -1 and the strings null; the setters fill them in.
     */
    public AdUnitEntry() {
    }

    public AdUnitEntry(String adid) {
        this.vendor = matchVendor(adid);
        this.adUnitId = parseForAdID(adid);
        this.extra = parseForExtra(adid);
    }

    /**
     * 从广告ID配置字符串中提取厂商信息
     *
     * @param adids 广告ID字符串
     * @return 广告提供商编号
     */
    protected int matchVendor(String adids) {
        // Every prefix ends with '-' and contains no other '-', so no prefix begins another and at
        // most one branch can match; the order of the checks does not change the result. Example:
        // "ADMOB_NATIVE-x" fails the "ADMOB-" test at its sixth character and maps to 9.
        if (!TextUtils.isEmpty(adids)) {
            int ret = -1;
            if (adids.startsWith(AdVendor.DFP)) {//DFP
                ret = AdVendor.AD_VENDOR_DFP;
            } else if (adids.startsWith(AdVendor.FAN)) {//FaceBook
                ret = AdVendor.AD_VENDOR_FAN;
            } else if (adids.startsWith(AdVendor.FAN_NATIVE)) {
                ret = AdVendor.AD_VENDOR_FAN_NATIVE;
            } else if (adids.startsWith(AdVendor.ADCOLONY)) {//AdColony
                ret = AdVendor.AD_VENDOR_ADCOLONY;
            } else if (adids.startsWith(AdVendor.ADMOB)) {//AdMob banner ads
                ret = AdVendor.AD_VENDOR_ADMOB;
            } else if (adids.startsWith(AdVendor.MOPUB)) {//MoPub banner ads
                ret = AdVendor.AD_VENDOR_MOPUB;
            } else if (adids.startsWith(AdVendor.APPLOVIN)) {//AppLovin
                ret = AdVendor.AD_VENDOR_APPLOVIN;
            } else if (adids.startsWith(AdVendor.UNITY)) {//Unity
                ret = AdVendor.AD_VENDOR_UNITY;
            } else if (adids.startsWith(AdVendor.ADMOB_NATIVE)) {//AdMob Native ads
                ret = AdVendor.AD_VENDOR_ADMOB_NATIVE;
            } else if (adids.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                ret = AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            } else if (adids.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {//DFP for video native ads
                ret = AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
            }
            return ret;
        }
        return -1;
    }

    /**
     * 获取附加字符串
     *
     * @param adUnitId adUnitId
     * @return extra
     */
    protected String parseForExtra(String adUnitId) {
        String extra = null;
        if (!TextUtils.isEmpty(adUnitId)) {
            // Only the DFP video native form carries an extra. Example: "DFP_VIDEO_NATIVE-abc|xyz"
            // gives extra "xyz"; without a '|' the split has one piece and extra stays null, and
            // any text after a second '|' is dropped.
            if (adUnitId.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                String tmp = adUnitId.substring(AdVendor.DFP_VIDEO_NATIVE.length());
                // split takes a regular expression, so the pipe is escaped to be matched
                // literally.
                String[] strings = tmp.split("\\|");
                if (strings != null && strings.length > 1) {
                    extra = strings[1];
                }
            }
        }
        return extra;
    }

    /**
     * Strips the matched vendor prefix and returns the rest unchanged, or null for an empty string
     * or an unknown prefix; the prefixes are tested in the same disjoint way as in matchVendor.
     */
    protected String parseForAdID(String adid) {
        if (!TextUtils.isEmpty(adid)) {
            if (adid.startsWith(AdVendor.DFP)) {//DFP
                return adid.substring(AdVendor.DFP.length());
            } else if (adid.startsWith(AdVendor.FAN)) {//FaceBook
                return adid.substring(AdVendor.FAN.length());
            } else if (adid.startsWith(AdVendor.FAN_NATIVE)) {
                return adid.substring(AdVendor.FAN_NATIVE.length());
            } else if (adid.startsWith(AdVendor.ADCOLONY)) {//AdColony
                return adid.substring(AdVendor.ADCOLONY.length());
            } else if (adid.startsWith(AdVendor.ADMOB)) {//AdMob
                return adid.substring(AdVendor.ADMOB.length());
            } else if (adid.startsWith(AdVendor.MOPUB)) {//MoPub
                return adid.substring(AdVendor.MOPUB.length());
            } else if (adid.startsWith(AdVendor.APPLOVIN)) {//AppLovin
                return adid.substring(AdVendor.APPLOVIN.length());
            } else if (adid.startsWith(AdVendor.UNITY)) {//Unity
                return adid.substring(AdVendor.UNITY.length());
            } else if (adid.startsWith(AdVendor.ADMOB_NATIVE)) {
                return adid.substring(AdVendor.ADMOB_NATIVE.length());
            } else if (adid.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return adid.substring(AdVendor.FAN_NATIVEBANNER.length());
            } else if (adid.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {
                // Keeps only the part before the first '|', so "DFP_VIDEO_NATIVE-abc|xyz" yields
                // "abc", matching the extra taken by parseForExtra.
                String tmp = adid.substring(AdVendor.DFP_VIDEO_NATIVE.length());
                String[] strings = tmp.split("\\|");
                return strings[0];
            }
        }
        return null;
    }

    /**
     * Gives the same result as parseForAdID for every input.
     */
    protected String paraseForAppID(String adid) {
        return parseForAdID(adid);
    }

    public int getVendor() {
        return vendor;
    }

    public void setVendor(int vendor) {
        this.vendor = vendor;
    }

    protected String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The same unit: the same vendor and the same unit id (the extra is not compared).
     */
    boolean isSameUnit(AdUnitEntry other) {
        // TextUtils.equals treats two null ids as equal, so two entries built from unrecognised
        // strings compare as the same unit; other must not be null.
        return vendor == other.vendor && TextUtils.equals(adUnitId, other.adUnitId);
    }

    /**
     * Static form of matchVendor for callers without an entry. It checks ADCOLONY before
     * FAN_NATIVE, but because the prefixes are disjoint it returns the same code for every string.
     */
    public static int paraseVendorCode(String adid) {
        if (!TextUtils.isEmpty(adid)) {
            if (adid.startsWith(AdVendor.DFP)) {//DFP
                return AdVendor.AD_VENDOR_DFP;
            } else if (adid.startsWith(AdVendor.FAN)) {//FaceBook
                return AdVendor.AD_VENDOR_FAN;
            } else if (adid.startsWith(AdVendor.ADCOLONY)) {//AdColony
                return AdVendor.AD_VENDOR_ADCOLONY;
            } else if (adid.startsWith(AdVendor.FAN_NATIVE)) {
                return AdVendor.AD_VENDOR_FAN_NATIVE;
            } else if (adid.startsWith(AdVendor.ADMOB)) {//AdMob banner ads
                return AdVendor.AD_VENDOR_ADMOB;
            } else if (adid.startsWith(AdVendor.MOPUB)) {//MoPub banner ads
                return AdVendor.AD_VENDOR_MOPUB;
            } else if (adid.startsWith(AdVendor.APPLOVIN)) {//AppLovin
                return AdVendor.AD_VENDOR_APPLOVIN;
            } else if (adid.startsWith(AdVendor.UNITY)) {//Unity
                return AdVendor.AD_VENDOR_UNITY;
            } else if (adid.startsWith(AdVendor.ADMOB_NATIVE)) {//AdMob Native ads
                return AdVendor.AD_VENDOR_ADMOB_NATIVE;
            } else if (adid.startsWith(AdVendor.FAN_NATIVEBANNER)) {
                return AdVendor.AD_VENDOR_FAN_NATIVEBANNER;
            } else if (adid.startsWith(AdVendor.DFP_VIDEO_NATIVE)) {//DFP for video native ads
                return AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE;
            }
        }
        return -1;
    }

    /**
     * 根据广告商标识获取字符串
     */
    public static String getVendorKey(int id) {
        // Reverse of paraseVendorCode: returns the prefix with its trailing '-', so
        // getVendorKey(5) is "ADMOB-". An unknown id, including -1, yields an empty string, unlike
        // AdVendor.getVendorName, which yields "Null".
        String string = "";
        switch (id) {
            case AdVendor.AD_VENDOR_DFP:
                string = AdVendor.DFP;
                break;
            case AdVendor.AD_VENDOR_FAN:
                string = AdVendor.FAN;
                break;
            case AdVendor.AD_VENDOR_ADCOLONY:
                string = AdVendor.ADCOLONY;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVE:
                string = AdVendor.FAN_NATIVE;
                break;
            case AdVendor.AD_VENDOR_ADMOB:
                string = AdVendor.ADMOB;
                break;
            case AdVendor.AD_VENDOR_MOPUB:
                string = AdVendor.MOPUB;
                break;
            case AdVendor.AD_VENDOR_APPLOVIN:
                string = AdVendor.APPLOVIN;
                break;
            case AdVendor.AD_VENDOR_UNITY:
                string = AdVendor.UNITY;
                break;
            case AdVendor.AD_VENDOR_ADMOB_NATIVE:
                string = AdVendor.ADMOB_NATIVE;
                break;
            case AdVendor.AD_VENDOR_FAN_NATIVEBANNER:
                string = AdVendor.FAN_NATIVEBANNER;
                break;
            case AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE:
                string = AdVendor.DFP_VIDEO_NATIVE;
                break;
            default:
                break;
        }
        return string;
    }
}
