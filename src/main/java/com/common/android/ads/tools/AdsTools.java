/*
 * Static helpers for the ad code: screen-size checks and pixel/dp conversion for choosing banner
 * and rectangle sizes, reads of manifest meta-data and of a private preferences file, and a
 * network check. It also keeps process-wide registries of package names and of contexts that host
 * banners or rectangles, and opens store links. The registries are static lists created on first
 * add that live for the whole process; register calls skip duplicates, and unregister calls remove
 * only entries that are present. openAppStore picks a store route by the link's prefix, and each
 * route shows a toast when no app takes the link.
 */
package com.common.android.ads.tools;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import com.common.android.utils.MkSDK;

import me.drakeet.support.toast.ToastCompat;

public class AdsTools {
	private static final String TAG = "AdsTools";
	public final static String SDK_VESION = "test-ads_sdk-android-lib-v1.1.8.4";

	private static List<String> activitiesPkg;
	private static List<Context> contextForBannerList;
    private static List<Context> contextForRectList;

	/**
	 * True for the large and xlarge screen-size buckets only; normal and small screens give false.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Writes into the "TestAds" preferences file; commit saves synchronously before returning.
	 */
	public static void saveTestAdsInfo(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(
				"TestAds", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns an empty string when the key was never saved.
	 */
	public static String getTestAdsInfo(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(
				"TestAds", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * Reads the boolean "TestAds" manifest meta-data entry and returns false if the package lookup
	 * fails.
	 */
	public static boolean isTestAds(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			return ai.metaData
					.getBoolean("TestAds");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the entry as text, so an integer 5 gives "5". Returns null when the key is absent,
	 * when there is no meta-data block, or when the package lookup fails.
	 */
	public static String getMetaData(Context context, String key) {
		String result = null;
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			if (value != null) {
				result = value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Null is ignored, and a package name already in the list is not added again.
	 */
	public static void addActivitiesPkgs(String pkg) {
		if (pkg != null) {
			if (activitiesPkg == null) {
				activitiesPkg = new ArrayList<String>();
			}
			if (!activitiesPkg.contains(pkg)) {
				activitiesPkg.add(pkg);
			}
		}
	}

	/**
	 * Null until the first package is added; callers get the live list, not a copy.
	 */
	public static List<String> getActivitiesPkg() {
		return activitiesPkg;
	}

	public static String getVersion() {
		return "";
	}

	/**
	 * Bundle.getInt gives 0 for a missing "PlatformCode" entry. The STORE_GOOGLE_PLAY fallback
	 * applies only when the package lookup fails.
	 */
	public static int getStoreCode(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			return ai.metaData
					.getInt("PlatformCode");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return MkSDK.STORE_GOOGLE_PLAY;
	}

	/**
	 * Width is converted to dp with the system density. 1536 px at density 2 is 768 dp and gives
	 * 728x90, while 1080 px at density 3 is 360 dp and gives 320x50.
	 */
	public static int[] getAdjustBannerSize4Tablet(Context context) {
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		float dp = convertPixelsToDp(widthPixels);
		android.util.Log.d(TAG, "dp = " + dp);
		if (dp >= 728.0F) {
			return new int[]{728, 90};
		}
		return new int[]{320, 50};
	}

	/**
	 * Needs strictly more than 300 dp per rectangle, so two rectangles need more than 600 dp.
	 */
	public static boolean isDeviceFit4MultipleRects(Context context, int rectsCount) {
		int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		float dp = convertPixelsToDp(widthPixels);
		android.util.Log.d(TAG, "dp = " + dp);
		return dp > rectsCount * 300;
	}

	/**
	 * Uses the system resources' density rather than a given context's.
	 */
	public static float convertPixelsToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}

	public static float convertDpToPixel(float dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * Contexts are matched with equals, so registering the same one twice keeps a single entry.
	 */
	public static void registerContextForBanner(Context context) {
		if (context != null) {
			if (contextForBannerList == null) {
				contextForBannerList = new ArrayList<Context>();
			}
			if (!contextForBannerList.contains(context)) {
				android.util.Log.d(TAG, "++ => registerContextForBanner,context = " + context);
				contextForBannerList.add(context);
			}
		}
	}
	
	public static void unRegisterContextForBanner(Context context) {
		if (context != null) { 
			if (contextForBannerList != null && contextForBannerList.contains(context)) {
				android.util.Log.d(TAG, "-- => unRegisterContextForBanner,context = " + context);
				contextForBannerList.remove(context);
			}
		}
	}
	
	/**
	 * False for a null context or when nothing has ever been registered.
	 */
	public static boolean isContextRegisteredForBanner(Context context) {
		boolean contain = false;
		if (contextForBannerList != null && context != null) {
			contain = contextForBannerList.contains(context);
		}
		return contain;
	}
	
	public static void registerContextForRect(Context context) {
		if (context != null) {
			if (contextForRectList == null) {
				contextForRectList = new ArrayList<Context>();
			}
			if (!contextForRectList.contains(context)) {
				android.util.Log.d(TAG, "++ => registerContextForRect,context = " + context);
				contextForRectList.add(context);
			}
		}
	}
	
	public static void unRegisterContextForRect(Context context) {
		if (context != null) { 
			if (contextForRectList != null && contextForRectList.contains(context)) {
				android.util.Log.d(TAG, "-- => unRegisterContextForRect,context = " + context);
				contextForRectList.remove(context);
			}
		}
	}
	
	public static boolean isContextRegisteredForRect(Context context) {
		boolean contain = false;
        if (contextForRectList != null && context != null) {
			contain = contextForRectList.contains(context);
		}
		return contain;
	}

	/**
	 * No active network, or one that is not available, gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info == null) { 
			return false; 
		}
		if (info.isAvailable()) { 
			return true; 
		}
		return false;
	}
	
	/**
	 * Lists every activity that can view the link but launches only the one whose package matches
	 * the hard-coded name, as a new, reset task. The toast appears if no activity matches or if
	 * starting it throws.
	 */
	private static void openGooglePlay(Context context, String appURL) {
		Uri uri = Uri.parse(appURL);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		boolean startGoogleAppStore = false;
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
		for(ResolveInfo temp : apps){
			if(temp.activityInfo.applicationInfo.packageName.equals("com.aaa.bbb")){
				ComponentName componentName = new ComponentName(temp.activityInfo.applicationInfo.packageName, temp.activityInfo.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(componentName);
				try {
					context.startActivity(intent);
					startGoogleAppStore = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		if (!startGoogleAppStore) {
			ToastCompat.makeText(context, "Google Play store is not installed!!!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Lets the system choose any viewer for the link; the toast appears only when none exists.
	 */
	private static void openAmazonAppStore(Context context, String appURL) {
		try {
			Uri uri = Uri.parse(appURL);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastCompat.makeText(context, "Amazon App Store is not installed!!!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * An empty link or a null context does nothing. Links starting with "market" or "amzn" go to
	 * their store route, and any other link is only logged.
	 */
	public static void openAppStore(Context context, String appURL) {
		if (!TextUtils.isEmpty(appURL) && context != null) {
			if (appURL.startsWith("market")) {
				openGooglePlay(context, appURL);
			} else if (appURL.startsWith("amzn")) {
				openAmazonAppStore(context, appURL);
			} else {
				Log.e("TAG", "Can not open appUrl = " + appURL + " through local apps");
			}
		}
	}
}
