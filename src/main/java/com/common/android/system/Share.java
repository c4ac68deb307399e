/*
 * Writes or locates a picture or video file and hands it to the system chooser as a readable
 * content Uri from SystemFunction.getFileUri. Each getInstance makes a new object bound to the
 * given activity, so nothing is shared between calls.
 */
package com.common.android.system;

import android.app.Activity;
import android.content.Intent;

import com.common.android.ads.tools.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture or a video of the game through the system's send chooser. The bytes, when
 * given, are written to the file name in the external cache; without bytes the file at
 * binaryPath is shared. The result comes back to InternalInterfaceManager.handleActivityResult
 * with request code 161.
 */
public class Share {
    private static final String TAG = "Share";

    private static final int REQ_CODE_SHARE = 161;

    private final Activity activity;

    private Share(Activity activity) {
        this.activity = activity;
    }

    public static Share getInstance(Activity activity) {
        return new Share(activity);
    }

    public void shareImageTo(int shareType, byte[] data, String binaryPath, String filename) {
        share("image/*", shareType, data, binaryPath, filename);
    }

    public void shareVideoTo(int shareType, byte[] data, String binaryPath, String filename) {
        share("video/*", shareType, data, binaryPath, filename);
    }

    /**
     * shareType is only logged; the mime type alone tells the receiving apps what is sent.
     */
    private void share(String mimeType, int shareType, byte[] data, String binaryPath, String filename) {
        File file;
        if (data != null) {
            // Overwrites any file of that name; when data is null, filename is not used at all.
            file = new File(activity.getExternalCacheDir(), filename);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write ends the share without opening the chooser.
                return;
            }
        } else {
            file = new File(binaryPath);
        }
        TLog.d(TAG, "share type " + shareType + ": " + file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, SystemFunction.getFileUri(activity, file));
        // Lets the chosen app read the content Uri without file permissions of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQ_CODE_SHARE);
    }
}
