/*
 * Keeps the platform code in one static field, PLATFORM_ANDROID until setPlateform changes it.
 * isAndroid and isUnity3D compare against their constants, so any other code makes both return
 * false.
 */
package com.common.android.analyticscenter.utils;

/**
 * The platform the SDK serves, as given to MkSDK.Builder.appPlatform: 1 a native Android app,
 * 2 a native (C++) game through JNI, 4 a Unity game.
 */
public class AppPlateform {
    public static final int PLATFORM_ANDROID = 1;
    public static final int PLATFORM_UNITY3D = 4;

    private static int plateform = PLATFORM_ANDROID;

    public static void setPlateform(int platform) {
        plateform = platform;
    }

    public static int getPlateform() {
        return plateform;
    }

    public static boolean isAndroid() {
        return plateform == PLATFORM_ANDROID;
    }

    public static boolean isUnity3D() {
        return plateform == PLATFORM_UNITY3D;
    }
}
