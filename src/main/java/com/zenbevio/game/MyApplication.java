/*
 * Prepares the application process for a Unity3D game. On creation it first registers an activity
 * lifecycle callback whose class is loaded by name, then initializes MkSDK with in-app purchases,
 * ad events and remote config turned on, and network checking and data sync turned off.
 */
package com.zenbevio.game;

import android.app.Application;
import android.content.Context;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.utils.MkSDK;

public class MyApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        //指定默认需要处理的Activity生命周期
        putCallback(this);

        MkSDK.init(new MkSDK.Builder(getApplicationContext())
                .setApplication(this)
                .appPlatform(AppPlateform.PLATFORM_UNITY3D)
                .appStoreCode(MkSDK.getPlatformCode(this))
                .checkNetwork(false)
                .needShowNetwrokCheckingProgress(false)
                .debugMode(MkSDK.getDebugMode(this))
                .needDataSync(false)
                .needIAP(true)
                .enableAdsEvent(true)
                .enableRemoteConfig(true));
    }

    public static void putCallback(Application application) {
        try {
            // Loads the named class through the app's class loader and creates it with its
            // no-argument constructor. Any failure is rethrown unchecked, so onCreate aborts
            // before MkSDK is initialized, for example when the class is missing or does not
            // implement the callback interface.
            application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) application.getApplicationContext().getClassLoader().loadClass("com.taxicode.AppManager").newInstance());
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

}
