/*
 * Shows one announcement dialog built from the local JSON config, keeping the open dialog in a
 * singleton so that a new show replaces the old one.
 */
package com.common.android.newsblast;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.tools.TLog;
import com.common.android.utils.AppUtils;

/**
 * The news blast: an announcement dialog. Its content is the local JSON config "news_blast":
 * {"title": ..., "message": ..., "url": ...}; with a URL the dialog offers to open it.
 */
public class NewsBlast {
    private static final String TAG = "NewsBlast";

    private static NewsBlast instance;

    private AlertDialog dialog;

    public static synchronized NewsBlast getInstance() {
        if (instance == null) {
            instance = new NewsBlast();
        }
        return instance;
    }

    /**
     * Must run on the main thread, because it builds and shows the dialog at once;
     * SystemFunction.newsBlast posts it there.
     */
    public void show(Activity activity) {
        String json = InternalInterfaceManager.getLocalJsonConfig("news_blast");
        if (TextUtils.isEmpty(json)) {
            TLog.d(TAG, "No news blast");
            return;
        }

        final News news = AppUtils.fromJson(json, News.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(news.title)
                .setMessage(news.message)
                .setNegativeButton(R.string.close, null);
        // With no URL the dialog has only the Close button.
        if (!TextUtils.isEmpty(news.url)) {
            builder.setPositiveButton(R.string.news_blast_open, (d, which) -> InternalInterfaceManager.getInstance().openUrl(news.url));
        }
        // Dismissing first keeps at most one announcement on screen.
        dismiss();
        dialog = builder.show();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Closes any open dialog and drops the singleton, so the next getInstance makes a new one.
     */
    public void destroy() {
        dismiss();
        instance = null;
    }

    private static class News {
        String title;
        String message;
        String url;
    }
}
