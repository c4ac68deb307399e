/*
 * Hosts the Unity player inside the SDK's launch activity and forwards lifecycle, memory,
 * configuration, focus and input events to it. On pause, when ads are allowed, a full-screen black
 * ImageView is added over the player. On resume that view is removed at once when returning from
 * an in-app activity. Otherwise Unity is told the app entered the foreground, and the view is
 * removed 1.5 seconds later. The handler, runnable and blackView fields carry this state between
 * the two callbacks. Outgoing activity launches are filtered, and SDK messages for Unity go
 * through a listener set in onCreate.
 */
package com.zenbevio.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.android.InternalInterfaceManager;
import com.common.android.LaunchActivity;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.MkSDK;
import com.ttgames.UnityTools;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends LaunchActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    public void startActivity(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            String action = intent.getAction();

            // Share intents and intents with a data path or a market scheme are not started.
            if (action == null || !action.equals(Intent.ACTION_SEND)) {
                // The intent is started only when it has no data URI, or when its URI has an empty
                // path and a scheme that is empty or lacks "market". For example, an https URI
                // with path "/x" is dropped without any error, and a null intent is ignored.
                if (!(uri != null && (!TextUtils.isEmpty(uri.getPath()) || (!TextUtils.isEmpty(uri.getScheme()) && uri.getScheme().contains("market"))))) {
                    Log.e("WWW", "intent:" + intent);
                    super.startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Call parent onCreate(Bundle).
        super.onCreate(savedInstanceState);

        // Uses a 32-bit window format without an alpha channel.
        getWindow().setFormat(PixelFormat.RGBX_8888);

        // Get UnityPlayer, then set it to contentView.
        mUnityPlayer = new UnityPlayer(this);
        UnityTools.setContentView(this, mUnityPlayer);
        mUnityPlayer.requestFocus();

        // Disable the rate-us dialog.
        InternalInterfaceManager.getInstance().setNeedRateUsDlg(false);

        // Add my own send Unity message function implement.
        initMessageListener();

        // This runs after the player is created so that its SurfaceView child can be found among
        // the player's children.
        changeSurfaceViewZOrder();
        MkSDK.getInstance().preProcess(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the latest intent available through getIntent().
        setIntent(intent);
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        // The player is shut down before the parent's teardown runs.
        mUnityPlayer.quit();
        // Call parent onDestroy().
        super.onDestroy();
    }

    /**
     * Stays false until setCanShowAd(true) is called, so no black cover is added on pause before
     * then.
     */
    private boolean canShowAd = false;

    public void setCanShowAd(boolean canShowAd) {
        this.canShowAd = canShowAd;
    }

    // Pause Unity
    @Override
    protected void onPause() {
        // Call parent onPause().
        super.onPause();
        mUnityPlayer.pause();

        // Cover the game view with a black view while in the background.
        if (canShowAd) {
            // At most one cover exists at a time. It is added only while the player view is
            // attached to a parent.
            if (blackView == null) {
                if (mUnityPlayer.getView().getParent() != null) {
                    blackView = new ImageView(this);
                    blackView.setBackgroundColor(Color.BLACK);
                    blackView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    ((ViewGroup) mUnityPlayer.getView().getParent()).addView(blackView);
                }
            }
        }
        // This cancels a removal still pending from the last resume. blackView keeps its
        // reference, so the next resume schedules the removal again.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    @Override
    public int getPlatformCode() {
        try {
            // Reads the integer PlatformCode entry from the application's manifest meta-data.
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("PlatformCode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fall back to platform code 32.
            return MkSDK.STORE_GOOGLE_PLAY;
        }
    }

    @Override
    public boolean getDebugMode() {
        try {
            return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package info cannot be found, debug mode is assumed, so enableEvent returns
            // false.
            return true;
        }
    }

    @Override
    public boolean enableEvent() {
        // Events are enabled only outside debug mode. Each call reads the meta-data again.
        return !getDebugMode();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        // Call parent onResume().
        super.onResume();
        this.mUnityPlayer.resume();

        // Resuming from an in-app activity does not notify Unity of entering the foreground.
        if (!CustomActivityManager.getInstance().resumeFromInAppActivity(this)) {
            UnityPlayer.UnitySendMessage("[GlobalManager]", "OnApplicationWillEnterForeground", "");
            if (blackView != null) {
                // A new handler is created on the calling thread, and the cover is removed 1500 ms
                // later.
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The runnable clears all three fields, so a later pause starts a new
                        // cover and cancels nothing.
                        if (blackView != null && blackView.getParent() != null) {
                            ((ViewGroup) blackView.getParent()).removeView(blackView);
                        }
                        blackView = null;
                        handler = null;
                        runnable = null;
                    }
                };
                handler.postDelayed(runnable, 1500);
            }
        } else {
            // Coming back from an in-app activity removes the cover immediately, with no delay and
            // no foreground message.
            if (blackView != null && blackView.getParent() != null) {
                ((ViewGroup) blackView.getParent()).removeView(blackView);
                blackView = null;
            }
        }
    }

    private void changeSurfaceViewZOrder() {
        // Only the first SurfaceView child is changed. The loop stops as soon as it finds one.
        for (int index = 0; index < mUnityPlayer.getChildCount(); index++) {
            if (mUnityPlayer.getChildAt(index) instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) mUnityPlayer.getChildAt(index);
                surfaceView.setZOrderOnTop(false);
                break;
            }
        }
    }

    private void initMessageListener() {
        UnityMessageListener listener = new UnityMessageListener() {

            @Override
            public void sendMessage(String objectName, String methodName, String message) {
                // Synchronizing on the player serializes messages sent from different threads.
                synchronized (mUnityPlayer) {
                    // Only the object and method names are checked. A null message is passed
                    // through unchanged.
                    if (objectName != null && methodName != null) {
                        UnityPlayer.UnitySendMessage(objectName, methodName, message);
                        Log.e("LaunchActivity", "method name = " + methodName + ",message = " + message);
                    } else {
                        Log.e("LaunchActivity", "Unity message was sended with errors");
                    }
                }
            }
        };
        // Registers the listener with MkSDK so the SDK's Unity messages arrive through sendMessage
        // above.
        MkSDK.getInstance().setUnityMessageListener(listener);
    }

    // Low Memory events
    @Override
    public void onLowMemory() {
        // Call parent onLowMemory().
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    // Trim Memory events, added in API level 14.
    // This is called to give you a hint on how much memory you should be
    // utilising
    @Override
    public void onTrimMemory(int level) {
        // Call parent onTrimMemory(int).
        super.onTrimMemory(level);
        // Only this level is forwarded. Every other level, including the background levels, is
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            // Running-critical pressure is handled the same way as onLowMemory.
            mUnityPlayer.lowMemory();
        }
    }

    // When Configuration Changes
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // Call parent onConfigurationChanged(Configuration).
        super.onConfigurationChanged(newConfig);

        mUnityPlayer.configurationChanged(newConfig);

    }

    // When Window Focus Changes
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Call parent onWindowFocusChanged(boolean).
        super.onWindowFocusChanged(hasFocus);

        mUnityPlayer.windowFocusChanged(hasFocus);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Multi-key events go straight to Unity. Other key events take the normal dispatch path,
        // which reaches onKeyDown and onKeyUp below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The event is injected into Unity, and the activity's default key handling is skipped.
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /* API12 */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // 退出游戏
    public void quitGame() {
        // The parent's session is ended before the activity finishes.
        endSession();
        finish();
    }

    /**
     * Set only while a delayed cover removal is pending. It is cleared when that removal runs or
     * is cancelled.
     */
    private Handler handler;
    private Runnable runnable;

    /**
     * The black cover added in onPause, or null when no cover is shown.
     */
    private ImageView blackView;
}
