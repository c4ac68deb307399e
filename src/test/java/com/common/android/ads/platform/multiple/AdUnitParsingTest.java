/*
 * Checks how AdUnitEntry splits an ad unit string at its vendor prefix into a vendor code, a unit
 * id and an optional extra. It also checks how AdVendor and AdUnitEntry map vendor codes back to
 * names and prefix keys.
 */
package com.common.android.ads.platform.multiple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ad unit strings from the manifest lists become vendor, unit id and extra. */
@RunWith(RobolectricTestRunner.class)
public class AdUnitParsingTest {

    @Test
    public void prefixesGiveVendorIdAndExtra() {
        AdUnitEntry admob = new AdUnitEntry("ADMOB-banner-unit1");
        assertEquals(AdVendor.AD_VENDOR_ADMOB, admob.getVendor());
        assertEquals("banner-unit1", admob.getAdUnitId());
        assertNull(admob.getExtra());

        // Prefixes that start alike stay apart.
        assertEquals(AdVendor.AD_VENDOR_ADMOB_NATIVE, new AdUnitEntry("ADMOB_NATIVE-n1").getVendor());
        // paraseVendorCode returns only the vendor code, so a prefix can be checked without
        // building an entry.
        assertEquals(AdVendor.AD_VENDOR_FAN_NATIVEBANNER, AdUnitEntry.paraseVendorCode("FAN_NATIVE_BANNER-x"));
        assertEquals(AdVendor.AD_VENDOR_DFP, AdUnitEntry.paraseVendorCode("DFP-x"));

        // The video native unit carries its extra after '|'.
        AdUnitEntry video = new AdUnitEntry("DFP_VIDEO_NATIVE-/123/video|template-9");
        assertEquals(AdVendor.AD_VENDOR_DFP_VIDEO_NATIVE, video.getVendor());
        assertEquals("/123/video", video.getAdUnitId());
        assertEquals("template-9", video.getExtra());
    }

    @Test
    public void unknownAndEmptyUnitsAreRejected() {
        AdUnitEntry unknown = new AdUnitEntry("XYZ-unit");
        // An unrecognised prefix gives vendor -1 and leaves the unit id null, rather than keeping
        // the text after the dash.
        assertEquals(-1, unknown.getVendor());
        assertNull(unknown.getAdUnitId());
        assertEquals(-1, new AdUnitEntry("").getVendor());
        assertEquals(-1, AdUnitEntry.paraseVendorCode(null));
        // For an unknown code getVendorName gives "Null" but getVendorKey gives an empty string.
        // For a known code both give the prefix with its trailing dash.
        assertEquals("Null", AdVendor.getVendorName(99));
        assertEquals("", AdUnitEntry.getVendorKey(99));
        assertEquals("MOPUB-", AdVendor.getVendorName(AdVendor.AD_VENDOR_MOPUB));
        assertEquals("UNITY-", AdUnitEntry.getVendorKey(AdVendor.AD_VENDOR_UNITY));
    }
}
