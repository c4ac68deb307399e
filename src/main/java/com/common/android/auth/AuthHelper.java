/*
 * Reads the device's Google accounts through AccountManager and opens the system page for adding
 * one. A lazily made singleton holds the application context from CustomActivityManager. destroy
 * drops the singleton, so the next getInstance takes the context anew.
 */
package com.common.android.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.common.android.utils.CustomActivityManager;

/**
 * The device account through AccountManager: the first Google account of the device is the
 * player's account. Signing in is left to the system's account settings.
 */
public class AuthHelper {
    private static final String ACCOUNT_TYPE = "com.google";

    private static AuthHelper instance;

    private final Context context;

    private AuthHelper(Context context) {
        this.context = context;
    }

    public static synchronized AuthHelper getInstance() {
        if (instance == null) {
            // The application context outlives any activity, and because it is not an activity,
            // goAddAccount must start its page in a new task.
            instance = new AuthHelper(CustomActivityManager.getInstance().getApplicationContext());
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    /** The name of the device account, or null when the device has none. */
    public String getAccountName() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        // With several Google accounts, the first one AccountManager returns is used. With none
        // the result is null, which DataBackupHelper turns into a missing user id.
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /** Opens the system page that adds a Google account. */
    public void goAddAccount() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{ACCOUNT_TYPE});
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
