// Stand-in for the Unity engine's player (not served here): a FrameLayout holding a SurfaceView; it prints each
// Unity message on its own line and logs (tag UnityPlayer) each call the host activity makes.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
        addView(new SurfaceView(context));
    }

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        // Printed and logged only; the real call runs the named method on the named object in the
        // engine.
        System.out.println("UnitySendMessage " + objectName + " " + methodName + " " + message);
        Log.i(TAG, "UnitySendMessage " + objectName + " " + methodName + " " + message);
    }

    public View getView() {
        return this;
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void quit() {
        Log.i(TAG, "quit");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    /** The engine takes every input event. */
    public boolean injectEvent(InputEvent event) {
        Log.i(TAG, "injectEvent " + event);
        return true;
    }
}
