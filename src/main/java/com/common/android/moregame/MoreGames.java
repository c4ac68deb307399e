/*
 * Shows a chooser of other games over the top activity and opens the store page of the one picked.
 * A singleton keeps the application context and the open dialog. show parses the game list on the
 * calling thread, then builds the dialog on the main thread after closing any earlier one.
 */
package com.common.android.moregame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.common.android.InternalInterfaceManager;
import com.common.android.R;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.utils.AppUtils;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;

/**
 * More games: a list over the top activity of the games in InternalInterfaceManager.getMoreGameJson(),
 * a JSON array of {"name": ..., "packageName": ...}. A chosen game opens its store page.
 */
public class MoreGames {
    private static MoreGames instance;

    private final Context context;
    private AlertDialog dialog;

    private MoreGames(Context context) {
        this.context = context;
    }

    /**
     * The first call with a non-null context creates the instance; later calls return it whatever
     * context they pass. getInstance() stays null until then.
     */
    public static synchronized MoreGames getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new MoreGames(context.getApplicationContext());
        }
        return instance;
    }

    public static MoreGames getInstance() {
        return instance;
    }

    /** The listener, when given, hears when the list closes. */
    public void show(final int animation, final DialogInterface.OnDismissListener listener) {
        final Activity activity = CustomActivityManager.getInstance().getTopActivity();
        String json = InternalInterfaceManager.getInstance().getMoreGameJson();
        // Without a top activity or a game list nothing shows, and the listener is never called.
        if (activity == null || TextUtils.isEmpty(json)) {
            return;
        }

        final Game[] games = AppUtils.fromJson(json, Game[].class);
        // names[i] and games[i] stay aligned, so the tapped row index picks the right package in
        // the item listener.
        final String[] names = new String[games.length];
        for (int i = 0; i < games.length; i++) {
            names[i] = games[i].name;
        }

        BaseApplication.runOnUiThread(() -> {
            // Closing the earlier list keeps at most one open; dialog is only touched on the main
            // thread.
            destroyDialog();
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.more_games)
                    .setItems(names, (d, which) -> AdsTools.openAppStore(context, MkSDK.getInstance().getStoreUrl(games[which].packageName)))
                    .setNegativeButton(R.string.close, null)
                    .setOnDismissListener(listener)
                    .create();
            // MGAT_BOUNCE is the only value, with ordinal 0, so show(0, ...) bounces and any other
            // number keeps the default window animation.
            if (animation == MoreGameAnimation.MGAT_BOUNCE.ordinal()) {
                dialog.getWindow().setWindowAnimations(R.style.MoreGamesBounce);
            }
            dialog.show();
        });
    }

    private void destroyDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void destroy() {
        destroyDialog();
        instance = null;
    }

    private static class Game {
        String name;
        String packageName;
    }
}
