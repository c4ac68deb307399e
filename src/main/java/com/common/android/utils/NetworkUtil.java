/*
 * Holds two process-wide settings in a singleton: whether network checks are allowed, and the CDN
 * type, which starts at 0. checkCDN reads the server URL on the caller's thread and probes it on
 * the interface manager's thread pool. It then posts to the UI thread, where the type is stored
 * and the listener is told, so getCDNType keeps the old value until that post runs. destroy drops
 * the instance, and the next getInstance starts over from the defaults.
 */
package com.common.android.utils;

import android.content.Context;

import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.ads.tools.TLog;
import com.common.android.datasync.DataBackupURLHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Whether the SDK may check the network, and which way the user-data server is reached (the CDN
 * type): 1 through the URL in the local config main_app_urls (DataBackupURLHelper), any other
 * type through the manifest meta-data address (DataBackupHelper). checkCDN settles the type.
 */
public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static final int CDN_TYPE_META_DATA = 0;
    public static final int CDN_TYPE_URL = 1;

    /**
     * Ten seconds for the connect and another ten for the read, so one probe can take about twenty
     * seconds.
     */
    private static final int TIMEOUT = 10 * 1000;

    private static NetworkUtil instance;

    private boolean allowedToCheckNetwork = true;
    private int cdnType = CDN_TYPE_META_DATA;

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return getInstance(CustomActivityManager.getInstance().getApplicationContext());
    }

    /** The context is not kept: the SDK's application context serves every call. */
    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public int getCDNType() {
        return cdnType;
    }

    public boolean isAllowedToCheckNetwork() {
        return allowedToCheckNetwork;
    }

    public void setAllowedToCheckNetwork(boolean allowed) {
        this.allowedToCheckNetwork = allowed;
    }

    /**
     * Tries the user-data server of main_app_urls off the main thread: type 1 when it answers,
     * else the meta-data server's type. The listener gets the type on the main thread.
     */
    public void checkCDN(final CDNCheckListener listener) {
        // Read before going off-thread; a null URL gives type 0 without opening a connection.
        final String url = DataBackupURLHelper.getInstance().getServerUrl();
        InternalInterfaceManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final int type = answers(url) ? CDN_TYPE_URL : CDN_TYPE_META_DATA;
                TLog.d(TAG, "CDN type " + type + " (" + url + ")");
                BaseApplication.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the same thread the listener runs on, before the listener is
                        // called, so the listener already sees the new value through getCDNType.
                        cdnType = type;
                        if (listener != null) {
                            listener.onCDNChecked(type);
                        }
                    }
                });
            }
        });
    }

    /** True when the server at the URL gives any HTTP answer. */
    private static boolean answers(String url) {
        if (url == null) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status code, even an error one, counts as an answer; only an IOException, such
            // as a timeout or a refused connection, gives false.
            conn.getResponseCode();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The connection is closed whether or not the server answered.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface CDNCheckListener {
        /** The CDN type checkCDN settled on (1: main_app_urls, else the meta-data address). */
        void onCDNChecked(int cdnType);
    }
}
