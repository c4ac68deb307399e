/*
 * Activity whose startActivity override filters outgoing intents: share actions, data URIs with a
 * non-empty path, and URIs whose scheme contains "market" are dropped silently; other intents go
 * to the normal launch, and a null intent is ignored.
 */
package com.common.android.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * 主要用于处理启动Google Play
 */

public class RewardedIntentActivity extends Activity {

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String action = intent.getAction();
            // Share intents, intents with a path and market links are swallowed
            if ((action != null && action.equals(Intent.ACTION_SEND))
                    || (uri != null && (!TextUtils.isEmpty(uri.getPath()) || (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().contains("market"))))
                    ) {
                return;
            }
            Log.e("WWW", "intent:" + intent);
            super.startActivity(intent);
        }
    }
}
