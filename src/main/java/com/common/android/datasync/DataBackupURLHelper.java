/*
 * Overrides only the server address of DataBackupHelper, so every request the parent sends reads
 * the address from the JSON config at send time.
 */
package com.common.android.datasync;

import com.common.android.InternalInterfaceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataBackupHelper for CDN type 1: the user-data server's address is the "userdata" URL of the
 * local config main_app_urls (a JSON object, stored with InternalInterfaceManager.updateLocalJsonConfig).
 */
public class DataBackupURLHelper extends DataBackupHelper {
    /** The entry of main_app_urls that holds the user-data server's address. */
    private static final String URL_KEY_USER_DATA = "userdata";

    /**
     * Its own singleton, apart from DataBackupHelper's, so the two getInstance calls give
     * different objects with separate listeners and sync state.
     */
    private static DataBackupURLHelper instance;

    private DataBackupURLHelper() {
    }

    public static synchronized DataBackupURLHelper getInstance() {
        if (instance == null) {
            instance = new DataBackupURLHelper();
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    @Override
    public String getServerUrl() {
        String urls = InternalInterfaceManager.getInstance().getMainAppDynamicUrls();
        if (urls == null) {
            return null;
        }
        try {
            // A missing entry or invalid JSON gives null; for example, {"userdata": "<address>"}
            // gives <address> and {} gives null.
            return new JSONObject(urls).optString(URL_KEY_USER_DATA, null);
        } catch (JSONException e) {
            return null;
        }
    }
}
