package com.common.android.datasync;

/**
 * The end of a data sync (DataBackupHelper.dataSync), on the main thread.
 */
public interface DataBackupSyncListener {
    /**
     * The server's user data is stored on the device (the server held none: the device's data
     * stays); content is the user data now on the device.
     */
    void onSyncSuccess(String content);

    /**
     * The server's user data could not be had; errCode is the server's HTTP status, "-1" when the
     * server could not be reached, "-2" without a user id (no device account).
     */
    void onSyncFailed(String errCode);
}
