/*
 * Wraps the platform calls the game makes through InternalInterfaceManager, bound to one activity
 * held by a static instance. Calls may come from any thread, so anything touching views is posted
 * with activity.runOnUiThread, while intents go through the application context in a new task. The
 * rate-us dialog, network alert and loading view are kept in fields so that a later call can
 * replace or dismiss them. The network check and its alert call each other until a network is
 * found and notifyNetworkStatus(true) is sent.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.newsblast.NewsBlast;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import me.drakeet.support.toast.ToastCompat;

/**
 * The system services of InternalInterfaceManager for the game's main activity: dialogs, toasts,
 * intents, device figures. LaunchActivity creates it with init(activity); until then getInstance()
 * is null. Dialogs and toasts go to the UI thread, as the game calls from its own thread.
 */
public class SystemFunction {
    private static final String TAG = "SystemFunction";

    private static final String PREF_RATE_US = "RateUs";
    private static final String KEY_RATED = "rated";

    /**
     * Replaced by each init and cleared by destroy; never made on demand.
     */
    private static SystemFunction instance;

    private final Activity activity;

    /**
     * True by default, so rateUs shows its dialog until the game turns it off.
     */
    private boolean needRateUsDlg = true;
    /**
     * Becomes true through checkNetwork or notifyNetworkIsReady; only setNetworkIsReady(false)
     * sets it back.
     */
    private boolean networkIsReady = false;

    private AlertDialog rateUsDialog;
    private AlertDialog networkAlertDialog;
    private ProgressDialog loadingView;

    private SystemFunction(Activity activity) {
        this.activity = activity;
    }

    /** Creates the instance for the game's main activity; a later call replaces it. */
    public static void init(Activity activity) {
        instance = new SystemFunction(activity);
    }

    public static SystemFunction getInstance() {
        return instance;
    }

    public static void destroy() {
        // Does nothing when init was never called.
        if (instance != null) {
            // Kept in a local so the posted dismissals still reach the old dialogs after instance
            // is cleared.
            final SystemFunction old = instance;
            old.dismissRateUs();
            // The field is left set, since the whole object is dropped.
            old.activity.runOnUiThread(() -> {
                if (old.networkAlertDialog != null) {
                    old.networkAlertDialog.dismiss();
                }
            });
            old.closeLoadingView();
            instance = null;
        }
    }

    public void newsBlast() {
        activity.runOnUiThread(() -> NewsBlast.getInstance().show(activity));
    }

    /** With the dialog turned off (setNeedRateUsDlg(false)) the store page opens at once. */
    public void rateUs() {
        activity.runOnUiThread(() -> {
            if (!needRateUsDlg) {
                rate();
                return;
            }
            // Both this and the dismissal run as posted tasks in order, so the old dialog is gone
            // before the new one is built.
            dismissRateUs();
            rateUsDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.rate_us_title)
                    .setMessage(R.string.rate_us_message)
                    .setPositiveButton(R.string.rate_us_now, (dialog, which) -> rate())
                    .setNegativeButton(R.string.rate_us_later, null)
                    .show();
        });
    }

    private void rate() {
        go2MarketDetail(activity.getPackageName());
        // Marks the user as rated once the store page is asked for, whether or not a rating is
        // left; isRate reads this flag.
        activity.getSharedPreferences(PREF_RATE_US, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, true).apply();
    }

    public void dismissRateUs() {
        activity.runOnUiThread(() -> {
            if (rateUsDialog != null) {
                rateUsDialog.dismiss();
                rateUsDialog = null;
            }
        });
    }

    public boolean isRate() {
        // False until rate has run once for this app's data.
        return activity.getSharedPreferences(PREF_RATE_US, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false);
    }

    public void setNeedRateUsDlg(boolean need) {
        needRateUsDlg = need;
    }

    /** On the UI thread, as the store opener may toast that no store is installed. */
    public void go2MarketDetail(final String packageName) {
        activity.runOnUiThread(() -> AdsTools.openAppStore(activity.getApplicationContext(), MkSDK.getInstance().getStoreUrl(packageName)));
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendMailByIntent(String email, String content) {
        // The address goes into the mailto: Uri and content into the body text.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
    }

    /** The asset is copied to the external cache first, so that the mail app can read it. */
    public void sendEmailAndAssetPic(String email, String subject, String fileName) {
        // Only the last name of the asset path is kept; for example, "pics/shot.png" is copied to
        // shot.png in the external cache, replacing any earlier copy.
        File file = new File(activity.getExternalCacheDir(), new File(fileName).getName());
        try (InputStream in = activity.getAssets().open(fileName); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // If the asset can't be read or copied, no mail is opened.
            return;
        }
        sendEmailAndFilePic(email, subject, file.getAbsolutePath());
    }

    public void sendEmailAndFilePic(String email, String subject, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(activity, new File(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Goes through startActivity, so the chooser opens in a new task from the application
        // context.
        startActivity(Intent.createChooser(intent, null));
    }

    /** A content Uri that other apps may read (the FileProvider "<package>.fileprovider"). */
    static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Started from the application context: the game's activity lets no share, path or market
     * intent through its startActivity.
     */
    private void startActivity(Intent intent) {
        // The platform requires a new task when an activity is started from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + intent);
        }
    }

    public void popAlertDialog(final String content) {
        // Each call shows a new dialog and none is kept, so several can stack.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }

    public void makeToast(final String content) {
        activity.runOnUiThread(() -> ToastCompat.makeText(activity, content, Toast.LENGTH_SHORT).show());
    }

    public void showLoadingView() {
        activity.runOnUiThread(() -> {
            // Built once and reused; closeLoadingView only hides it, so the next show brings back
            // the same view.
            if (loadingView == null) {
                loadingView = new ProgressDialog(activity);
                loadingView.setMessage(activity.getString(R.string.loading));
                // Not cancelable, so only closeLoadingView removes it.
                loadingView.setCancelable(false);
            }
            loadingView.show();
        });
    }

    public void closeLoadingView() {
        activity.runOnUiThread(() -> {
            if (loadingView != null) {
                loadingView.dismiss();
            }
        });
    }

    public String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public boolean isTablet() {
        return AdsTools.isTablet(activity);
    }

    public float densityScale() {
        // For example, 2.0 on a 320 dpi screen, where one dp is two pixels.
        return activity.getResources().getDisplayMetrics().density;
    }

    /** The number of entries in the assets folder, -1 when it can't be read. */
    public int listAssetFiles(String path) {
        try {
            // Counts only direct entries, files and subfolders alike; a folder holding two files
            // and one subfolder gives 3.
            return activity.getAssets().list(path).length;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Lets the media scanner add the picture, so that it shows in the gallery. */
    public void refreshDCIM(String picFullPath) {
        // No callback is given, so the end of the scan is not reported.
        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{picFullPath}, null, null);
    }

    public void endSession() {
        AnalyticsCenter.getInstace().sendEvent2Firebase("session_end", null);
    }

    public boolean isResumedFromInAppActivity() {
        return CustomActivityManager.getInstance().resumeFromInAppActivity(activity);
    }

    public boolean checkNetworkAvailable() {
        return AdsTools.isNetworkAvailable(activity);
    }

    /**
     * The network check at start (MkSDK.preProcess with checkNetwork) and the alert's Retry: with
     * a network the SDK is ready and says so (notifyNetworkStatus), else the network alert shows.
     * The loading view, when asked for, stays until the network is ready.
     */
    public void checkNetwork(boolean showLoadingView) {
        if (showLoadingView) {
            // Shown first, so it stays up behind the alert while there is no network.
            showLoadingView();
        }
        if (checkNetworkAvailable()) {
            // The ready flag is set before notifyNetworkStatus, so a listener reading
            // isNetworkIsReady sees true.
            setNetworkIsReady(true);
            // Also closes a loading view left by an earlier call with true, since Retry passes
            // false.
            closeLoadingView();
            InternalInterfaceManager.getInstance().notifyNetworkStatus(true);
        } else {
            showNetworkAlertDialog();
        }
    }

    /** Retry checks again; Settings opens the network settings and leaves the alert for the return. */
    public void showNetworkAlertDialog() {
        activity.runOnUiThread(() -> {
            // Each call replaces the shown alert, so Retry and Settings never stack alerts.
            if (networkAlertDialog != null) {
                networkAlertDialog.dismiss();
            }
            // Not cancelable, so the only ways out are Retry, which rechecks and shows the alert
            // again while offline, and Settings.
            networkAlertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.network_alert_title)
                    .setMessage(R.string.network_alert_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.network_alert_retry, (dialog, which) -> checkNetwork(false))
                    .setNegativeButton(R.string.network_alert_settings, (dialog, which) -> {
                        goNetworkSettingDirectly();
                        // The button press closes the alert, so it is built again and waits behind
                        // the settings page.
                        showNetworkAlertDialog();
                    })
                    .show();
        });
    }

    public void goNetworkSettingDirectly() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public void setNetworkIsReady(boolean isReady) {
        networkIsReady = isReady;
    }

    public boolean isNetworkIsReady() {
        return networkIsReady;
    }

    /** Platform 2 (a native game): the native side reads the ready state with isNetworkIsReady. */
    public void notifyNetworkIsReady() {
        // Sets the flag only; unlike checkNetwork, it sends no notifyNetworkStatus.
        setNetworkIsReady(true);
    }
}
