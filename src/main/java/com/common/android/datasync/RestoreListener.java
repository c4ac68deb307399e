package com.common.android.datasync;

/**
 * The end of a manual restore (DataBackupHelper.dataManualRestore), on the main thread.
 */
public interface RestoreListener {
    /** The data saved under the other id is now the user data of this device. */
    void onRestoreSuccess();

    /** errCode as in DataBackupSyncListener.onSyncFailed ("404": nothing is saved under that id). */
    void onRestoreFailed(String errCode);
}
