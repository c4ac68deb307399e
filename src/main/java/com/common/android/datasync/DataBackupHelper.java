/*
 * Keeps the game's user data as one string in SharedPreferences and mirrors it to a server record
 * keyed by a hash of the device account. Every network call goes through request, which reads the
 * address and key on the calling thread, runs the HTTP exchange on the shared pool and hands the
 * status and body to a callback on the main thread. dataSync and dataManualRestore turn that
 * status into listener calls and update the local copy and the in-memory synced flag.
 * updateContent writes locally and uploads without waiting.
 */
package com.common.android.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.android.InternalInterfaceManager;
import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.auth.AuthHelper;
import com.common.android.iap_googleplay.MD5Util;
import com.common.android.utils.CustomActivityManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Backs up the game's user data (a JSON string) on the user-data server, under the common key
 * (local config common_key) and the user id (the MD5 of the device account's name), and keeps the
 * last data on the device. The server's address is the manifest meta-data UserDataServer;
 * DataBackupURLHelper (CDN type 1) takes it from the local config main_app_urls instead.
 *
 * Server: GET address?key=..&uid=.. answers the data (404: none), PUT with the data stores it.
 * Requests run on InternalInterfaceManager's thread pool, results come on the main thread.
 */
public class DataBackupHelper {
    private static final String TAG = "DataBackup";

    /** Manifest meta-data: the user-data server's address. */
    private static final String META_USER_DATA_SERVER = "UserDataServer";

    /** Error codes besides the server's HTTP status. */
    private static final int ERR_UNREACHABLE = -1;
    /**
     * Both codes are negative, so they never clash with an HTTP status; -2 is set before any
     * connection is tried.
     */
    private static final int ERR_NO_USER_ID = -2;

    /**
     * In milliseconds, and used for the connect and the read, each on its own.
     */
    private static final int TIMEOUT = 15 * 1000;

    private static final String PREF = "DataBackup";
    /**
     * Holds only the latest data, since each save overwrites it.
     */
    private static final String KEY_CONTENT = "content";

    /**
     * Not shared with DataBackupURLHelper, which keeps its own instance.
     */
    private static DataBackupHelper instance;

    private DataBackupSyncListener syncListener;
    private RestoreListener restoreListener;
    /**
     * Kept only in memory, so each new instance and each process start begins unsynced; nothing
     * sets it back to false.
     */
    private boolean synced = false;

    /**
     * Protected so that DataBackupURLHelper can extend the class.
     */
    protected DataBackupHelper() {
    }

    public static synchronized DataBackupHelper getInstance() {
        if (instance == null) {
            instance = new DataBackupHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The user-data server's address. */
    public String getServerUrl() {
        // request calls this through the instance, so DataBackupURLHelper's override picks the
        // address for all its requests.
        return InternalInterfaceManager.getMetaData(getContext(), META_USER_DATA_SERVER);
    }

    public void setSyncListener(DataBackupSyncListener listener) {
        this.syncListener = listener;
    }

    public RestoreListener getRestoreListener() {
        return restoreListener;
    }

    public void setRestoreListener(RestoreListener listener) {
        this.restoreListener = listener;
    }

    /**
     * Downloads the user's data and stores it on the device, then tells the sync listener and
     * InternalInterfaceManager.notifyDataSync (which tells the game the user data is ready, also
     * when the server failed: the device's data is then what there is).
     */
    public void dataSync() {
        // Without an account the id is null and the result is -2, which reaches onSyncFailed as
        // "-2".
        final String userId = getUserID();
        request("GET", userId, null, new Callback() {
            @Override
            public void onResult(int code, String body) {
                if (code == HttpURLConnection.HTTP_OK) {
                    // Only a 200 replaces the local data; a 404 leaves what the device already
                    // had.
                    saveContent(body);
                }
                // For example, a 404 counts as success and passes the old local data, while a 500
                // calls onSyncFailed("500") and leaves synced unchanged.
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_NOT_FOUND) {
                    synced = true;
                    if (syncListener != null) {
                        syncListener.onSyncSuccess(getContentValues());
                    }
                } else if (syncListener != null) {
                    syncListener.onSyncFailed(String.valueOf(code));
                }
                // Runs on every outcome, after the listener, with whatever data is local at that
                // point.
                InternalInterfaceManager.getInstance().notifyDataSync(getContentValues());
            }
        });
    }

    /** Stores the user data on the device and uploads it. */
    public void updateContent(String content) {
        // Saved first, so getContentValues returns the new data at once even if the upload fails.
        saveContent(content);
        // No callback is passed, so the upload's result is only logged and reaches no listener.
        request("PUT", getUserID(), content, null);
    }

    /**
     * Restores the data saved under another user id: it becomes this device's data and is backed
     * up under this user's id.
     */
    public void dataManualRestore(String otherUserId) {
        // The given id goes to the server as it is, without being hashed again.
        request("GET", otherUserId, null, new Callback() {
            @Override
            public void onResult(int code, String body) {
                if (code == HttpURLConnection.HTTP_OK) {
                    // Saves locally and uploads under this device's id, so the old local data is
                    // lost.
                    updateContent(body);
                    synced = true;
                    if (restoreListener != null) {
                        restoreListener.onRestoreSuccess();
                    }
                } else if (restoreListener != null) {
                    restoreListener.onRestoreFailed(String.valueOf(code));
                }
            }
        });
    }

    public boolean isSynced() {
        return synced;
    }

    /** The user data on the device ("" when there is none). */
    public String getContentValues() {
        return getPreferences().getString(KEY_CONTENT, "");
    }

    public String getCurrentAccount() {
        return AuthHelper.getInstance().getAccountName();
    }

    public boolean isAccountLoggedin() {
        return getCurrentAccount() != null;
    }

    /** The id the user's data is saved under, or null without a device account. */
    public String getUserID() {
        String account = getCurrentAccount();
        // The same account name always gives the same 32-digit id, so the record follows the
        // account to other devices.
        return account == null ? null : MD5Util.encodeByMD5(account);
    }

    public void goAccountSetting() {
        AuthHelper.getInstance().goAddAccount();
    }

    private void saveContent(String content) {
        getPreferences().edit().putString(KEY_CONTENT, content).apply();
    }

    private SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    private static Context getContext() {
        return CustomActivityManager.getInstance().getApplicationContext();
    }

    private interface Callback {
        void onResult(int code, String body);
    }

    /**
     * Sends one request for the user id off the main thread; the callback (if any) gets the HTTP
     * status and the answer on the main thread.
     */
    private void request(final String method, final String userId, final String content, final Callback callback) {
        // Read now, on the calling thread; the task uses these values even if the config changes
        // before it runs.
        final String url = getServerUrl();
        final String key = InternalInterfaceManager.getInstance().getCommonKeyValue();
        InternalInterfaceManager.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Starts at -2, so a null id skips the network and reports that code.
                int code = ERR_NO_USER_ID;
                String body = null;
                if (userId != null) {
                    HttpURLConnection conn = null;
                    try {
                        // Both values are URL-encoded, so characters such as & or = in them can't
                        // break the query.
                        conn = (HttpURLConnection) new URL(url + "?key=" + encode(key) + "&uid=" + encode(userId)).openConnection();
                        conn.setConnectTimeout(TIMEOUT);
                        conn.setReadTimeout(TIMEOUT);
                        conn.setRequestMethod(method);
                        // Only PUT passes content; GET sends no body.
                        if (content != null) {
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            OutputStream out = conn.getOutputStream();
                            out.write(content.getBytes(StandardCharsets.UTF_8));
                            out.close();
                        }
                        // Any status but 200 leaves body null, so callbacks get no data for a 404
                        // or an error.
                        code = conn.getResponseCode();
                        if (code == HttpURLConnection.HTTP_OK) {
                            body = read(conn.getInputStream());
                        }
                    } catch (IOException e) {
                        // Covers timeouts, refused connections and a malformed address alike.
                        code = ERR_UNREACHABLE;
                        TLog.e(TAG, method + " " + url + ": " + e);
                    } finally {
                        if (conn != null) {
                            // Runs on every path, releasing the connection after success or
                            // failure.
                            conn.disconnect();
                        }
                    }
                }
                TLog.d(TAG, method + " user data: " + code);

                // Final copies, because the inner class can only capture final locals.
                final int result = code;
                final String answer = body;
                if (callback != null) {
                    BaseApplication.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result, answer);
                        }
                    });
                }
            }
        });
    }

    private static String encode(String value) throws IOException {
        // A null value becomes empty; for example, a missing common key gives "key=&uid=...".
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decodes once at the end, so a multibyte character split across two reads stays whole.
        return out.toString("UTF-8");
    }
}
