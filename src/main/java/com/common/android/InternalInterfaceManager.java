/*
 * Acts as the one entry point a host game, plain Android or a Unity bridge, calls for system
 * features, sharing, user-data backup, notification settings, app-version checks, crash reporting
 * and in-app messaging, mostly by forwarding to other singletons such as SystemFunction,
 * NetworkUtil and the two data-backup helpers. Results flow back by one of three routes chosen by
 * AppPlateform.getPlateform(): the Java listener interfaces declared at the bottom,
 * SystemFunction, or Unity messages sent through the UnityMessageListener to the GameObject named
 * by gameObjectName. Activity results for picture picking, sharing and the notification settings
 * screen take effect only when the host forwards them to handleActivityResult. Small string
 * settings live in the "Local" SharedPreferences file and the notification toggle in
 * "NotificationStatus"; destroy() tears the collaborators down and drops the singleton.
 */
package com.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.common.android.ads.tools.TLog;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.analyticscenter.utils.BaseApplication;
import com.common.android.auth.AuthHelper;
import com.common.android.datasync.DataBackupHelper;
import com.common.android.datasync.DataBackupSyncListener;
import com.common.android.datasync.DataBackupURLHelper;
import com.common.android.datasync.RestoreListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.listener.InternalUnityMsgListener;
import com.common.android.moregame.MoreGames;
import com.common.android.moregame.moregameanimation.MoreGameAnimation;
import com.common.android.newsblast.NewsBlast;
import com.common.android.system.Share;
import com.common.android.system.SystemFunction;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.NetworkUtil;
import com.common.android.utils.UnityStackTrace;
import com.common.android.utils.Utils;
import com.common.android.view.InnerWebViewActivity;
import com.common.android.view.LockMask;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalInterfaceManager {
    /**
     * Request codes passed to startActivityForResult; handleActivityResult matches on them,
     * alongside the literal 161 used for the share callback.
     */
    public static final int REQ_CODE_SELECT_PIC = 162;
    public static final int REQ_CODE_APP_NOTIFICATION = 163;

    /**
     * Two log tags are kept: TAG for general and in-app messaging logs, Tag for picture picking
     * and version-check logs.
     */
    private final static String TAG = "InternalManager";

    private static final String Tag = "UnityInternalManager";

    /**
     * Held statically; either getInstance variant creates it when null, and destroy() clears it.
     */
    private static InternalInterfaceManager instance;
    /**
     * Set only by the deprecated Context constructor, which stores the application context when
     * given an Activity; with the no-argument getInstance it stays null, and most methods instead
     * fetch a context from CustomActivityManager on each call.
     */
    private Context context;

    private UnityMessageListener unityMessageListener;

    private NetworkCheckLister networkCheckLister;

    /**
     * Starts as true and is only read and written through its accessors; nothing else in this
     * class consults it.
     */
    private boolean bAllowedUserDataSync = true;

    /**
     * Target name sent as the first argument of every Unity message; a null name makes the share
     * callback in handleActivityResult skip sending.
     */
    private String gameObjectName;

    private DataSyncListener dataSyncListener;

    private AppUpdateListener appUpdateListener;


    /**
     * Mirror of unityMessageListener kept in step by setUnityMessageListener; the share branch of
     * handleActivityResult sends through this one.
     */
    private InternalUnityMsgListener internalUnityMsgListener;

    private static final String SDK_VERSION = "test-internal_sdk-android-lib-v1.0.10.1";

    /**
     * These cached JSON strings live in memory only and are lost when destroy() drops the
     * instance.
     */
    private  String subAppsJson = null;

    /**
     * Refreshed from the "Local" preferences on every isRemoteDisableSubscription call, so a value
     * given to the deprecated setter is replaced at the next check.
     */
    private String remoteDisableSubs = null;

    private String moreGameJson = null;

    /**
     * Created lazily by getThreadPool and then reused.
     */
    private ExecutorService cacheThreadPool = null;

    private InternalInterfaceManager() {
    }

    @Deprecated
    private InternalInterfaceManager(Context context) {
        // An Activity is swapped for its application context so the long-lived singleton does not
        // hold on to the Activity.
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        }	else	{
            this.context = context;
        }
    }


    /**
     * The context argument only matters on the call that creates the instance; later calls return
     * the existing one and ignore their argument.
     */
    @Deprecated
    public static InternalInterfaceManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternalInterfaceManager(context);
        }

        return instance;
    }

    /**
     * Double-checked creation: the outer null test avoids locking once the instance exists, and
     * the inner test under the class lock keeps two racing threads from each building one.
     */
    public static InternalInterfaceManager getInstance() {
        if (instance == null) {
            synchronized (InternalInterfaceManager.class) {
                if (instance == null) {
                    instance = new InternalInterfaceManager();
                }
            }
        }

        return instance;
    }


    /**
     * The cached pool reuses idle threads and grows on demand; the same pool is returned on every
     * call after the first.
     */
    public ExecutorService getThreadPool(){
        if (cacheThreadPool == null) {
            cacheThreadPool = Executors.newCachedThreadPool();
        }

        return cacheThreadPool;
    }


    public UnityMessageListener getUnityMessageListener() {
        return unityMessageListener;
    }

    /**
     * A null listener also clears the internal mirror; otherwise the mirror is a method reference
     * to listener.sendMessage, so both fields route to the same object.
     */
    public void setUnityMessageListener(UnityMessageListener listener) {
        this.unityMessageListener = listener;
        this.internalUnityMsgListener = listener == null ? null : listener::sendMessage;
    }


    public AppUpdateListener getAppUpdateListener(){
        return appUpdateListener;
    }


    public void setAppUpdateListener(AppUpdateListener listener){
        this.appUpdateListener = listener;
    }


    /*******
     * 设置监听的GameObject名称
     *
     * @param gameObjectName
     */
    public void setGameObjectName(String gameObjectName) {
        this.gameObjectName = gameObjectName;
    }

    /*****
     * 获取监听的GameObject名称
     *
     * @return
     */
    public String getGameObjectName() {
        return this.gameObjectName;
    }

    /*****
     * 获取网络检查接口
     *
     * @return
     */
    public NetworkCheckLister getNetworkCheckLister() {
        return networkCheckLister;
    }

    /*****
     * 设置网络检查接口
     *
     * @param listener
     *
     * @see NetworkCheckLister
     */
    public void setNetworkCheckLister(NetworkCheckLister listener) {
        this.networkCheckLister = listener;
    }

    /**
     * Delegates with the context field, which is filled only by the deprecated constructor.
     */
    public boolean isAllowedToCheckNetwork() {
        return NetworkUtil.getInstance(context).isAllowedToCheckNetwork();
    }

    public void setAllowedToCheckNetwork(boolean bAllow) {
        NetworkUtil.getInstance(context).setAllowedToCheckNetwork(bAllow);
    }

    /**
     * set the listener for cdn check
     */
    public void checkCDN(NetworkUtil.CDNCheckListener listener) {
        // Does nothing when NetworkUtil has no instance yet, and the listener is then never
        // called.
        NetworkUtil networkUtil = NetworkUtil.getInstance();

        if (networkUtil != null) {
            networkUtil.checkCDN(listener);
        }
    }


    /** News blast */
    public void doNewsBlast() {
        // Like the other SystemFunction wrappers below, this does nothing when SystemFunction has
        // no instance; the wrappers that return a value fall back to false, null, 0 or -1 in that
        // case.
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.newsBlast();
        }
    }

    /** Rate Us */
    public void rateUs() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.rateUs();
        }
    }

    /** Dissmiss rate us */
    public void dissmissRateUs() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.dismissRateUs();
        }
    }

    /** is rated */
    public boolean isRated() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            return sysFunc.isRate();
        }

        return false;
    }

    /** Open url */
    public void openUrl(String url) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.openUrl(url);
        }
    }

    /** Send email by intent */
    public void sendMailByIntent(String email, String content) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.sendMailByIntent(email, content);
        }
    }

    /** Show alert dialog	 */
    public void popAlertDialog(String content) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.popAlertDialog(content);
        }
    }

    /** Show toast */
    public void makeToast(String content) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.makeToast(content);
        }
    }

    /** Sd-card path */
    public String getSdCardPath() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            return sysFunc.getSdCardPath();
        }

        return null;
    }

    /** Go to android market detail page */
    public void go2MarketDetail() {
        // Passes the app's own package name, so the store page opened is this app's listing.
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        if(myContext == null)	return;

        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            String packageName = myContext.getApplicationInfo().packageName;

            sysFunc.go2MarketDetail(packageName);
        }
    }

    /** Send email and asset picture	name */
    public void sendEmailAndAssetPic(String email, String subject, String fileName) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.sendEmailAndAssetPic(email, subject, fileName);
        }
    }


    /** Send email and picture full path */
    public void sendEmailAndFilePic(String email, String subject, String filePath) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.sendEmailAndFilePic(email, subject, filePath);
        }

    }

    public boolean checkNetworkAvailable()	{
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            return sysFunc.checkNetworkAvailable();
        }

        return false;
    }

    public boolean isTablet() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            return sysFunc.isTablet();
        }

        return false;
    }


    public float densityScale() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            return sysFunc.densityScale();
        }

        return 0;
    }

    public void endSession() {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.endSession();
        }
    }

    public void refreshDCIM(String picFullPath) {
        SystemFunction sysFunc = SystemFunction.getInstance();

        if (sysFunc != null) {
            sysFunc.refreshDCIM(picFullPath);
        }
    }

    /**
     * A result of -1 here means SystemFunction had no instance.
     */
    public int listAssetFiles(String path)	{
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null) {
            return sysFunc.listAssetFiles(path);
        }
        return -1;
    }

    public void showMoreGame() {
        // Returns without showing anything when no application context is registered or MoreGames
        // cannot be obtained; the bounce animation is passed by its ordinal, with no listener.
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        if (myContext == null) return;

        if (MoreGames.getInstance(myContext) == null) return;

        MoreGames.getInstance(myContext).show(MoreGameAnimation.MGAT_BOUNCE.ordinal(), null);
    }

    /*************
     * Activity结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code only; resultCode is consulted just for the picture request,
        // inside handlePictureResult.
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();

        // 161 is the share request; success is reported to Unity as OnShareSuccessed with JSON
        // {"share_type":"0"} whenever this code comes back.
        if (requestCode == 161) {
            // 分享回调
            if (internalUnityMsgListener != null
                    && gameObjectName != null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("share_type", String.valueOf(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String content = jo.toString();
                internalUnityMsgListener.sendMessage(gameObjectName,
                        "OnShareSuccessed", content);
            }
        }else if(requestCode == REQ_CODE_SELECT_PIC){
            // The picture branch needs this context for the content resolver and the external
            // files directory.
            handlePictureResult(myContext, requestCode, resultCode, data);
        }else if(requestCode == REQ_CODE_APP_NOTIFICATION){
            //从app通知系统设置页回来
            boolean open = isSystemNotificationAvailable();
            // Returning from the notification settings screen re-reads the real system state and
            // stores it as the user's toggle, which getUserNotificationStatus returns from then
            // on.
            updateUserNotificationStatus(open);
        }
    }

    /******
     * 分享图片
     *
     * @param shareType
     * @param imageData
     */
    public void shareImageTo(int shareType, byte[] imageData, String binaryPath, String filename) {
        // Sharing needs a foreground Activity; with none on top the request is dropped without any
        // callback.
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();

        if (topActivity != null) {
            Share.getInstance(topActivity).shareImageTo(shareType, imageData, binaryPath, filename);
        }
    }

    public void shareVideoTo(int shareType, byte[] data, String binaryPath, String filename) {
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();

        if (topActivity != null) {
            Share.getInstance(topActivity).shareVideoTo(shareType, data, binaryPath, filename);
        }
    }

    /** set if need rate us dlg */
    public void setNeedRateUsDlg(boolean need) {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.setNeedRateUsDlg(need);
    }

    /** Show network alert dialog	*/
    public void showNetworkAlertDlg() {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.showNetworkAlertDialog();
    }

    /** Go to the network setting UI directly */
    public void goNetworkSetting()	{
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.goNetworkSettingDirectly();
    }

    /** Set network is ready */
    public void setNetworkIsReady(boolean isReady) {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.setNetworkIsReady(isReady);
    }

    /** is network is ready */
    public boolean isNetworkIsReady() {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            return sysFunc.isNetworkIsReady();

        return false;
    }

    /** is resumed from in-app activity */
    public boolean isResumedFromInAppActivity() {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            return sysFunc.isResumedFromInAppActivity();

        return false;
    }

    /** Show loading dlg */
    public void showLoadingView() {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.showLoadingView();
    }

    /** Close loading dlg */
    public void closeLoadingView() {
        SystemFunction sysFunc = SystemFunction.getInstance();
        if (sysFunc != null)
            sysFunc.closeLoadingView();
    }

    /**
     * 通知网络已经准备好
     */
    public void notifyNetworkStatus(boolean isReady) {
        // Only a ready state is reported; isReady false is dropped on every platform. Android goes
        // to the NetworkCheckLister, platform value 2 to SystemFunction, and Unity gets an
        // OnNetworkIsReady message with empty content.
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.PLATFORM_ANDROID:
                if (isReady) {
                    NetworkCheckLister l = getNetworkCheckLister();
                    if (l != null) {
                        l.onNetworkIsReady();
                    }
                }
                break;
            case 2:
                if (isReady) {
                    SystemFunction sysFunc = SystemFunction.getInstance();
                    if (sysFunc != null) {
                        sysFunc.notifyNetworkIsReady();
                    }
                }
                break;
            case AppPlateform.PLATFORM_UNITY3D:
                if(isReady){
                    UnityMessageListener listener = getUnityMessageListener();
                    if(listener != null){
                        listener.sendMessage(getGameObjectName(), "OnNetworkIsReady", "");
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 通知数据同步结束
     */
    public void notifyDataSync(String content) {
        // Android gets onDataSyncFinished without the content, platform value 2 is ignored, and
        // Unity receives the content as OnUserDataIsReady.
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.PLATFORM_ANDROID:
                if(dataSyncListener != null){
                    dataSyncListener.onDataSyncFinished();
                }
                break;
            case 2:
                break;
            case AppPlateform.PLATFORM_UNITY3D:
                UnityMessageListener listener = getUnityMessageListener();
                if(listener != null){
                    listener.sendMessage(getGameObjectName(), "OnUserDataIsReady", content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tears down the collaborating singletons first, then drops this instance so the next
     * getInstance builds a fresh one with no listeners, GameObject name or cached JSON.
     */
    public static void destroy() {
        SystemFunction.destroy();
        NetworkUtil.destroy();

        DataBackupURLHelper.destroy();
        DataBackupHelper.destroy();
        LockMask.destroy();
        AuthHelper.destroy();
        if (MoreGames.getInstance() != null) {
            MoreGames.getInstance().destroy();
        }
        if(NewsBlast.getInstance() != null){
            NewsBlast.getInstance().destroy();
        }

        if (SSCIAPHelper.getInstance() != null) {
            SSCIAPHelper.getInstance().destory();
        }


        instance = null;
    }

    public boolean isAllowedUserDataSync() {
        return bAllowedUserDataSync;
    }

    public void setAllowedUserDataSync(boolean bAllowedUserDataSync) {
        this.bAllowedUserDataSync = bAllowedUserDataSync;
    }

    /**
     * cell数据结果回调监听
     *
     * @param listener {@link DataBackupSyncListener}对象
     */
    public void setDataBackupSyncListener(DataBackupSyncListener listener) {
        // Every data-backup method makes this same choice on each call: DataBackupURLHelper when
        // NetworkUtil's CDN type is URL, DataBackupHelper otherwise. A listener set here therefore
        // lands only on the helper that matches the CDN type at that moment.
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            DataBackupURLHelper.getInstance().setSyncListener(listener);
        } else {
            DataBackupHelper.getInstance().setSyncListener(listener);
        }
    }

    /**
     * 自动恢复监听器回调
     *
     * @param listener
     */
    public void setDataRestoreListener(RestoreListener listener) {

        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            DataBackupURLHelper.getInstance().setRestoreListener(listener);
        } else {
            DataBackupHelper.getInstance().setRestoreListener(listener);
        }

    }

    /**
     * 数据同步监听.用户同步已经完成
     * @param listener
     */
    public void setDataSyncListener(DataSyncListener listener){
        this.dataSyncListener = listener;
    }

    /**
     * 同步用户的数据
     */

    public void userDataSync() {
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            DataBackupURLHelper.getInstance().dataSync();
        } else {
            DataBackupHelper.getInstance().dataSync();
        }
    }

    /**
     * 用户数据是否已经恢复
     * @return boolean值
     */
    public boolean isUserDataSynced() {
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            return DataBackupURLHelper.getInstance().isSynced();
        } else {
            return DataBackupHelper.getInstance().isSynced();
        }

    }

    /**
     * 获取用户的数据
     */

    public String getUserData() {
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            return DataBackupURLHelper.getInstance().getContentValues();
        } else {
            return DataBackupHelper.getInstance().getContentValues();
        }
    }


    public String getAccount(){
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            return DataBackupURLHelper.getInstance().getCurrentAccount();
        } else {
            return DataBackupHelper.getInstance().getCurrentAccount();
        }
    }


    public String getUserId(){
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            return DataBackupURLHelper.getInstance().getUserID();
        } else {
            return DataBackupHelper.getInstance().getUserID();
        }
    }


    public boolean isAccountLoggedin(){
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            return DataBackupURLHelper.getInstance().isAccountLoggedin();
        } else {
            return DataBackupHelper.getInstance().isAccountLoggedin();
        }
    }


    public void goAddAccountSetting(){
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL)
        {
            DataBackupURLHelper.getInstance().goAccountSetting();
        }
        else
        {
            DataBackupHelper.getInstance().goAccountSetting();
        }
    }


    /**
     * 更新用户的数据
     * @param content
     */
    public void updateUserData(String content) {
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            DataBackupURLHelper.getInstance().updateContent(content);
        } else {
            DataBackupHelper.getInstance().updateContent(content);
        }
    }

    public void dataManualRestore(String content) {
        if (NetworkUtil.getInstance().getCDNType() == NetworkUtil.CDN_TYPE_URL) {
            // A default listener that relays success as OnRestoreUserDataSuccessfully and failure
            // as OnRestoreUserDataFailed with the error code is installed only when none exists,
            // so a listener set earlier through setDataRestoreListener takes precedence.
            if (DataBackupURLHelper.getInstance().getRestoreListener() == null) {
                DataBackupURLHelper.getInstance().setRestoreListener(new RestoreListener() {
                    @Override
                    public void onRestoreSuccess() {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnRestoreUserDataSuccessfully", "");
                        }
                    }

                    @Override
                    public void onRestoreFailed(String errCode) {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnRestoreUserDataFailed", errCode);
                        }
                    }
                });
            }

            // Restore starts after the listener check, so its outcome has a receiver even when the
            // app set none.
            DataBackupURLHelper.getInstance().dataManualRestore(content);

        } else {
            // Same fallback as above, applied to the non-URL helper.
            if (DataBackupHelper.getInstance().getRestoreListener() == null) {
                DataBackupHelper.getInstance().setRestoreListener(new RestoreListener() {
                    @Override
                    public void onRestoreSuccess() {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnRestoreUserDataSuccessfully", "");
                        }
                    }

                    @Override
                    public void onRestoreFailed(String errCode) {
                        if (getUnityMessageListener() != null) {
                            getUnityMessageListener().sendMessage(getGameObjectName(),
                                    "OnRestoreUserDataFailed", errCode);
                        }
                    }
                });
            }

            DataBackupHelper.getInstance().dataManualRestore(content);

        }

    }






    /**
     * 在应用内部打开网页
     *
     * @param url
     */
    public void openUrlInAPP(String url) {
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        // An empty URL or a missing context ends the call quietly.
        if (TextUtils.isEmpty(url) || myContext == null) {
            return;
        }

        Intent intent = new Intent();
        // NEW_TASK is needed because the activity is started from an application context rather
        // than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // InnerWebViewActivity reads the address from the KEY_URL extra.
        intent.putExtra("KEY_URL", url);
        intent.setClass(myContext, InnerWebViewActivity.class);
        // Start failures are only printed, so the caller gets no signal.
        try {
            myContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void selectImageFromAlbum(){
        Activity topActivity = CustomActivityManager.getInstance().getTopActivity();
        if(topActivity == null)	return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Started from the top Activity so the result arrives there; that Activity must pass it on
        // to handleActivityResult for handlePictureResult to run.
        topActivity.startActivityForResult(intent, REQ_CODE_SELECT_PIC);

    }

    private void handlePictureResult(final Context context, int requestCode, int resultCode, final Intent data){
        // handleActivityResult only calls this with REQ_CODE_SELECT_PIC; the guard keeps the
        // method self-contained.
        if(requestCode != REQ_CODE_SELECT_PIC) return;

        // Cancel or failure still answers Unity, with an empty path, so a waiting game gets
        // OnPickImageFinished either way.
        if(resultCode != Activity.RESULT_OK){
            if (getUnityMessageListener() != null) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("path", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String content = jo.toString();
                TLog.d(Tag, "Selected pic = " + content);

                getUnityMessageListener().sendMessage(getGameObjectName(),
                        "OnPickImageFinished", content);
            }
        }else{
            final Activity activity = CustomActivityManager.getInstance().getTopActivity();
            if(activity != null){
                // The mask blocks input while the image is copied; the finally block below closes
                // it on the UI thread whatever the outcome.
                LockMask.getInstance().showMask(activity , -1000, 153);
            }

            // Querying, decoding and writing a full-size photo runs off the UI thread; the
            // callback to Unity is sent from this worker thread too.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A single-element array lets the inner Runnable write the result; it stays
                    // empty if any step fails.
                    final String[] picPath = new String[]{""};
                    try{
                        //data.getData().getPath() 获取数据是 "/external/images/media/878","/Pictures/Screenshots/ABC012"
                        // 不能做路径使用
                        Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
                        // Asks the media store for the DATA column, the file path of the picked
                        // image, because the Uri's own path is not a file path.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = context.getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);// 从系统表中查询指定Uri对应的照片
                        String path;
                        try {
                            // The cursor is closed in finally even when reading the column throws;
                            // a null cursor throws here instead, is caught below, and yields an
                            // empty path.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            path = cursor.getString(columnIndex); // 获取照片路径
                        } finally {
                            cursor.close();
                        }

                        // 相册原图太大会出现内存不够，这里缩小后再解码


                        // Get the dimensions of the bitmap
                        final BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                        // The first pass reads only the dimensions and allocates no pixels.
                        bmOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, bmOptions);
                        final int photoW = bmOptions.outWidth;
                        final float photoH = bmOptions.outHeight;

                        // The sample size rounds each side's ratio to 2048 and takes the smaller
                        // one. A 4000x3000 photo gives round(1.95)=2 and round(1.46)=1, so 1, full
                        // size. An 8000x6000 photo gives 4 and 3, so 3, which the decoder rounds
                        // down to the power of two 2. Small images give 0, which BitmapFactory
                        // treats as 1.
                        final float maxSize = 2048;
                        // Determine how much to scale down the image
                        final int scaleFactor = Math.min(Math.round(photoH/maxSize),
                                Math.round(photoW/maxSize));
                        // Decode the image file into a Bitmap sized to fill the view
                        bmOptions.inJustDecodeBounds = false;
                        bmOptions.inSampleSize = scaleFactor;

                        // A null bitmap, from an undecodable file, skips writing and leaves the
                        // path empty.
                        Bitmap bmp = BitmapFactory.decodeFile(path, bmOptions);

                        if (bmp != null) {

                            File destDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
                            // The app-specific external pictures directory is null when external
                            // storage is unavailable; that case becomes an exception, so the empty
                            // path is reported.
                            if(destDir == null) throw new IOException("No external pictures directory");

                            if(!destDir.exists())
                            {
                                destDir.mkdirs();
                            }

                            // A fixed file name, so each pick overwrites the previous
                            // selected.png.
                            File finalFile = new File(destDir.getAbsolutePath()+"/selected.png");

                            // An old copy is removed; FileOutputStream creates the file again in
                            // either branch.
                            if(finalFile.exists()){
                                finalFile.delete();
                            }else{
                                finalFile.createNewFile();
                            }

                            FileOutputStream fout = new FileOutputStream(finalFile);
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output.
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            fout.close();

                            picPath[0] = finalFile.getAbsolutePath();
                        }

                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        // The mask is closed on the UI thread because view work cannot run on this
                        // worker thread.
                        BaseApplication.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LockMask.getInstance().closeMask();
                            }
                        });
                    }

                    // Sent after the mask close is scheduled; the path is the absolute file path,
                    // or empty after any failure.
                    if (getUnityMessageListener() != null) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("path", picPath[0]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String content = jo.toString();
                        TLog.d(Tag, "Selected pic = " + content);

                        getUnityMessageListener().sendMessage(getGameObjectName(),
                                "OnPickImageFinished", content);
                    }

                }
            });

            thread.start();
        }

    }

    public int getFreeSpace(){
        // Measures the primary external storage volume.
        File cacheFolder = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(cacheFolder.getPath());

        long blockSize;
        long availableBlock;
        // The long getters exist from API 18; older devices use the int versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            blockSize = fs.getBlockSizeLong();
            availableBlock = fs.getAvailableBlocksLong();
        }else{
            blockSize = fs.getBlockSize();
            availableBlock = fs.getAvailableBlocks();
        }

        // Example: 4096-byte blocks times 262144 free blocks is 1073741824 bytes, which integer
        // division turns into 1024 MB; the int cast truncates.
        long spaceSize = blockSize * availableBlock;
        int mb = (int)(spaceSize / (1024 * 1024));
        TLog.e("FreeSpace", "Available MB : " + mb);

        return mb;
    }

    public boolean isDebug(){
        return Utils.isDebug(CustomActivityManager.getInstance().getApplicationContext());
    }


    /**
     * 检查当前App的系统通知开启状态
     * @return
     */
    public boolean isSystemNotificationAvailable(){
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        // Without a context the method assumes notifications are on.
        if(myContext == null)   return true;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(myContext);
        boolean isNotificationEnabled =  notificationManagerCompat.areNotificationsEnabled();

        TLog.i("TAG", "Sys notification status = " + isNotificationEnabled);

        return isNotificationEnabled;
    }

    /**
     * 进入系统通知设置页面
     *
     */
    public void goNotificationSetting(){
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        if(myContext == null)   return;

        Intent intnet = new Intent();
        // Three intent forms by API level: 26 and up use the public action with EXTRA_APP_PACKAGE,
        // 21 to 25 pass app_package and app_uid extras, and older versions open the app details
        // screen through a package: URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intnet.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intnet.putExtra(Settings.EXTRA_APP_PACKAGE, myContext.getApplicationInfo().packageName);

        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            intnet.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            //这种方案适用于 API 21——25，即 5.0——7.1 之间的版本可以使用
            intnet.putExtra("app_package", myContext.getApplicationInfo().packageName);
            intnet.putExtra("app_uid", myContext.getApplicationInfo().uid);

        } else {
            intnet.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intnet.addCategory(Intent.CATEGORY_DEFAULT);
            intnet.setData(Uri.parse("package:" + myContext.getApplicationInfo().packageName));
        }

        try{
            // Started for result with REQ_CODE_APP_NOTIFICATION so handleActivityResult can store
            // the new state on return; with no top Activity nothing opens.
            Activity topActivity = CustomActivityManager.getInstance().getTopActivity();

            if(topActivity != null)
                topActivity.startActivityForResult(intnet, REQ_CODE_APP_NOTIFICATION);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取用户选择的通知开关状态
     * @return
     */
    public boolean getUserNotificationStatus(){
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();

        String PREF = "NotificationStatus";
        // The same preferences file that updateUserNotificationStatus writes; the key Toggle holds
        // the user's choice.
        SharedPreferences preference = myContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        // A stored Toggle wins; until one is stored, the current system setting is returned.
        return preference.getBoolean("Toggle", isSystemNotificationAvailable());
    }

    /**
     * 用户在系统通知开启状态发生了变化，更新用户通知开关状态
     * @param isOpen
     */
    private void updateUserNotificationStatus(boolean isOpen){
        // Called only from handleActivityResult; commit writes synchronously before returning.
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();

        String PREF = "NotificationStatus";
        SharedPreferences preference = myContext.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean("Toggle", isOpen);
        editor.commit();
    }

    public void enableNotification(){
        // Opens settings only when the system reports notifications off; otherwise nothing
        // happens.
        if(!isSystemNotificationAvailable()){
            goNotificationSetting();
        }
    }

    /**
     * Opens the settings screen unconditionally, because the app cannot switch its own
     * notifications off; the user has to do that there.
     */
    public void disableNotificaton(){
        // 需要人为来操作一次，将Toggle 关闭
        goNotificationSetting();
    }

    private static final String notificationPref = "NotificationStatus";

    /**
     * 获取Manifest中的metaData信息
     *
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key) {
        // Returns null when the key is absent, the manifest has no meta-data, or the package
        // lookup fails; non-string values such as integers are returned through toString.
        String resultString = null;

        try {
            android.content.pm.ApplicationInfo appInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            android.content.pm.PackageManager.GET_META_DATA);

            Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            if (value != null) {
                resultString = value.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return resultString;
    }

    /**
     * 从string中获取Apk版本信息
     * @param pattern
     * @param content
     * @return
     */
    private String getAppVersionInfoFromString(String pattern, String content) {
        // Returns capture group 1 of the first match, or null when nothing matches or the pattern
        // is invalid; a pattern with no group would make group(1) throw.
        String appVersionInfo = null;

        try {
            Pattern pat = Pattern.compile(pattern);
            if (pat == null) return null;

            Matcher matcher = pat.matcher(content);
            if (matcher == null) return null;

            if (matcher.find()) {
                appVersionInfo = matcher.group(1);
            }

        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        }

        return appVersionInfo;
    }

    /**
     * Reads versionName of the installed package; returns null without a context or when the
     * lookup fails.
     */
    public String getAppCurrentVersion() {
        Context myContext = CustomActivityManager.getInstance().getApplicationContext();
        if (myContext == null)  return null;

        String packageName = myContext.getApplicationInfo().packageName;

        String versionName = null;
        try {
            PackageManager pm = myContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                versionName = info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Android gets OnUpgradeApp, platform value 2 is ignored, and Unity receives
     * OnNeedUpgradeVersion with "true" or "false". It runs on the checkAppVersion worker thread,
     * so listeners are called off the UI thread.
     */
    private void notifiyAppUpdate(final boolean isNeedUpgrade){
        switch (AppPlateform.getPlateform()) {
            case AppPlateform.PLATFORM_ANDROID:
                if(getAppUpdateListener() != null){
                    getAppUpdateListener().OnUpgradeApp(isNeedUpgrade);
                }
                break;
            case 2:
                break;
            case AppPlateform.PLATFORM_UNITY3D:
                UnityMessageListener listener = getUnityMessageListener();

                if(listener != null){
                    String content = isNeedUpgrade ? "true" : "false";
                    listener.sendMessage(getGameObjectName(), "OnNeedUpgradeVersion", content);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true when the installed version sorts below the store version. Dotted segments are
     * compared by length first, then by text, so numeric segments without leading zeros order
     * numerically: for "1.9" against "1.10", "9" against "10" has length difference -1, giving
     * true.
     */
    private boolean isNewVersion(String cVersion, String storeVersion) {
        int result;

        // Null is rejected with an exception; checkAppVersion calls this only after ruling out
        // empty values.
        if (cVersion == null || storeVersion == null) {
            throw new RuntimeException("version can not be null");
        }

        /**
         * 1.0.1
         * 0.99.10
         * 1.00.1
         */
        String[] sourceArray = cVersion.split("\\.");
        String[] targetArray = storeVersion.split("\\.");
        int index = 0;
        // Only the segments both versions have are walked.
        int minLen = Math.min(sourceArray.length, targetArray.length);//取最小长度值
        result = 0;
        //先比较长度
        while (index < minLen
                && (result = sourceArray[index].length()
                - targetArray[index].length()) == 0) {
            //再比较字符
            result = sourceArray[index].compareTo(targetArray[index]);
            if (result != 0) {
                break;
            }
            index++;
        }
        // Zero after the loop means every shared segment was equal, so segment count decides:
        // "1.2" against "1.2.1" gives 2-3=-1, so true.
        result = result != 0 ? result : sourceArray.length - targetArray.length;

        return result < 0;
    }

    /**
     * 检查App版本更新
     */
    public void checkAppVersion(){
        // Needs a registered context; the Play Store fetch and the comparison run on a new thread
        // and end with a notifiyAppUpdate call.
        final Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context == null) return;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String packageName = context.getApplicationInfo().packageName;
                String urlString = "https://play.google.com/store/apps/details?id=" + packageName;
                String appVersionStore = getPlayStoreAppVersion(urlString);
                String appCurrentVersion = getAppCurrentVersion();

                // A failed fetch, an unparsed page or an unknown local version is reported as no
                // upgrade needed.
                if (!TextUtils.isEmpty(appVersionStore) && !TextUtils.isEmpty(appCurrentVersion)) {
                    boolean isNew = isNewVersion(appCurrentVersion, appVersionStore);

                    if (isNew) {
                        //升级更新
                        notifiyAppUpdate(true);
                    } else {
                        //不能升级
                        notifiyAppUpdate(false);
                    }
                } else {
                    notifiyAppUpdate(false);
                }
                TLog.d(Tag ,"App version in GP store = " + appVersionStore);
            }
        });

        thread.start();
    }

    /**
     * 从Unity传递C#异常信息的栈到Java SDK，(com.common.android.utils.UnityStackTrace)解析栈信息后，
     * 由Crashlytics添加到错误日志
     * @param exceptionType 异常类型，可以在顶部显示
     * @param message 异常信息。可以在顶部显示
     * @param unityTrace 从Unity传递过来的栈信息。Crashlytics展开Track时显示的栈
     */
    public void recordUnityException(String exceptionType, String message, String unityTrace){
        // The exception's own Java frames are replaced below by the parsed Unity frames.
        String name = exceptionType + ":" + message;
        final Exception e = new Exception(name);

        List<Map<String, String>> traceLogs = UnityStackTrace.parseStackTraceString(unityTrace);
        // Nothing is logged when the trace yields no frames.
        if(traceLogs.isEmpty()) {
            return;
        }

        int traceCount = traceLogs.size();
        // Frames keep the order the parser returned them in.
        StackTraceElement[] stackTraceElements = new StackTraceElement[traceCount];
        for(int i = 0; i < traceCount; i++){
            Map<String, String> trace = traceLogs.get(i);

            String classname = trace.get("class");
            String methodName = trace.get("method");
            String sourceName = trace.get("file");
            String line = trace.get("line");

            // Each parsed map must supply class, method, file and line keys; a missing or
            // non-numeric line makes parseInt throw before anything is logged.
            stackTraceElements[i] = new StackTraceElement(classname, methodName, sourceName, Integer.parseInt(line));
        }

        e.setStackTrace(stackTraceElements);

        // Recorded as a non-fatal exception, so the app keeps running.
        Crashlytics.logException(e);
    }

    /**
     * 获取该APP最新版本的Apk version name。从Google Play中获取
     * @param urlStr
     * @return
     */
    public String getPlayStoreAppVersion(String urlStr){
        // A blocking network call; checkAppVersion runs it on its own thread.
        StringBuilder appDetailsString = new StringBuilder();

        URL url = null;
        URLConnection connection = null;
        try {
            url = new URL(urlStr);
            connection = url.openConnection();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A malformed URL or a failure to open leaves the connection null, and the method returns
        // null.
        if(connection == null)	return null;

        // Ten-second connect and read limits keep the worker from waiting indefinitely.
        connection.setConnectTimeout(10 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setDoOutput(false);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

            String line = null;
            // Lines are joined without separators, so the patterns below, whose dots do not match
            // newlines, can still match markup that spanned lines.
            while ((line = in.readLine()) != null)
                appDetailsString.append(line);
            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        //提取版本号
        String content = getAppVersionInfoFromString("<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>", appDetailsString.toString());

        if (content == null) {
            return null;
        }

        return getAppVersionInfoFromString("htlgb\">([^<]*)</s", content);
    }

    /**
     * Logs the action URL and button text of a clicked message; registerFIAMListeners installs its
     * own anonymous listener, not this class.
     */
    public class FIAMClickListener implements FirebaseInAppMessagingClickListener {
        @Override
        public void messageClicked(InAppMessage inAppMessage, Action action) {
            TLog.i(TAG, "FIAM messageClicked");

            String url = action.getActionUrl();

            String text = action.getButton().getText().toString();

            TLog.i(TAG, "FIAM messageClicked:Action==>url = "+ url + ",button.text = " + text);


            CampaignMetadata cdata = inAppMessage.getCampaignMetadata();

        }
    }


    /**
     * Keeps the Firebase listeners from being added again on repeated trigger calls.
     */
    private boolean bFIAMListenerRegistered = false;
    private void registerFIAMListeners(){
        if(!bFIAMListenerRegistered){
            // The click listener logs the message and sends an in_app_messaging_click Firebase
            // event with the action URL and campaign id.
            FirebaseInAppMessaging.getInstance().addClickListener(new FirebaseInAppMessagingClickListener() {
                @Override
                public void messageClicked(InAppMessage inAppMessage, Action action) {
                    TLog.i(TAG, "FIAM messageClicked");
                    TLog.i(TAG, "FIAM messageClicked:Action==>url = "+ action.getActionUrl());
                    if(action.getButton() != null){
                        TLog.i(TAG, "FIAM messageClicked:Action==> button.text = " + action.getButton().getText().getText());
                    }
                    CampaignMetadata cdata = inAppMessage.getCampaignMetadata();
                    TLog.i(TAG, "FIAM messageClicked:CampaignMetadata==> metadata:id = "+ cdata.getCampaignId() + ",name = " + cdata.getCampaignName());

                    Bundle bundle = new Bundle();
                    bundle.putString("action", action.getActionUrl());
                    bundle.putString("campaign_id", cdata.getCampaignId());

                    AnalyticsCenter.getInstace().sendEvent2Firebase("in_app_messaging_click", bundle);
                }
            });

            // The impression listener sends in_app_messaging_impression with campaign id and name
            // when metadata is present.
            FirebaseInAppMessaging.getInstance().addImpressionListener(new FirebaseInAppMessagingImpressionListener() {
                @Override
                public void impressionDetected(InAppMessage inAppMessage) {
                    TLog.i(TAG, "FIAM impressionDetected");

                    CampaignMetadata cdata = inAppMessage.getCampaignMetadata();
                    if(cdata != null){
                        Bundle bundle = new Bundle();
                        bundle.putString("campaign_id", cdata.getCampaignId());
                        bundle.putString("campaign_name", cdata.getCampaignName());

                        AnalyticsCenter.getInstace().sendEvent2Firebase("in_app_messaging_impression", bundle);
                    }
                }
            });

            bFIAMListenerRegistered = true;
        }
    }


    public void inAppMsgTriggerEvent(String event){
        // An empty event name is rejected with an error log, and nothing is triggered.
        if (TextUtils.isEmpty(event)){
            Log.e(TAG, "Trigger event can NOT be NULL");
            return;
        }

        // Listeners are attached before the first trigger, so a shown message's click and
        // impression get reported.
        registerFIAMListeners();

        FirebaseInAppMessaging.getInstance().triggerEvent(event);
    }


    public String getMoreGameJson(){
        return moreGameJson;
    }

    public void setMoreGameJson(String moreGame){
        moreGameJson = moreGame;
    }



    public String getSubAppsJson() {
        return subAppsJson;
    }

    public void setSubAppsJson(String subAppsJson) {
        this.subAppsJson = subAppsJson;
    }


    public String getMainAppDynamicUrls(){
        // Values in these getters come from the "Local" preferences written by
        // updateLocalJsonConfig; they are null when never stored or when no context is registered.
        return getLocalJsonConfig("main_app_urls");
    }


    /**
     * 获取USERDATA与排行榜请求的Key
     * @return
     */
    public String getCommonKeyValue(){
        return getLocalJsonConfig("common_key");
    }

    /**
     * 当前的位置是否在远端禁用订阅
     * @param pos
     * @return true：表示该位置在远端禁用订阅
     */
    public boolean isRemoteDisableSubscription(int pos){
        // The config is a comma-separated list indexed by position, where "1" disables
        // subscription: for "0,1,0", pos 1 returns true, pos 0 and 2 return false, and pos 3 or -1
        // logs an error and returns false.
        remoteDisableSubs = getLocalJsonConfig("disable_subscription");
        if(TextUtils.isEmpty(remoteDisableSubs))    return false;

        String[] disableArray = remoteDisableSubs.split(",");
        if ((pos > 0 && pos >= disableArray.length) || pos < 0) {
            Log.e(TAG, "<<<Can not find the Specified subscription location, are you sure you have been pass an available Index =  " +
                    pos + " >>>");
            return false;
        }

        // Guards pos 0, which passes the range check, against a config such as "," that splits
        // into no elements.
        if(disableArray.length > 0){
            String content = disableArray[pos];

            TLog.d(TAG, "Check subscription index config: pos=" + pos + ",value = " + content);

            if("1".equals(content)){
                //服务器配置了当前的index pos 禁用订阅功能
                return true;
            }
        }

        return false;
    }


    @Deprecated
    public void setRemoteDisableSubs(String remoteDisableSubs) {
        this.remoteDisableSubs = remoteDisableSubs;
    }

    /**
     * 通过国家的区域代码判断当前是否在中国大陆
     * @return
     */
    public boolean isCN(){
        // Uses the first configured locale on API 24 and up and the single locale field before
        // that; a null context or any other country gives false.
        Context context = CustomActivityManager.getInstance().getApplicationContext();

        if(context != null){
            String country = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            } else {
                country = context.getResources().getConfiguration().locale.getCountry();
            }

            if("CN".equals(country.toUpperCase())){
                return true;
            }

        }

        return false;
    }

    public static void updateLocalJsonConfig(String key, String value){
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context == null) return;
        // Empty values are ignored, so a stored key cannot be cleared through this method.
        if (TextUtils.isEmpty(value)){
            return;
        }

        TLog.d(TAG, key + " : " + value);

        String PREF = "Local";
        SharedPreferences preference = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, but getLocalJsonConfig sees the new value in memory
        // at once.
        preference.edit().putString(key, value).apply();
    }


    public static String getLocalJsonConfig(String key){
        Context context = CustomActivityManager.getInstance().getApplicationContext();
        if(context == null) return null;

        String PREF = "Local";
        SharedPreferences preference = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);

        return preference.getString(key, null);
    }

    @Deprecated
    public static String getVersion() {
        return "InternalSDK:" + SDK_VERSION;
    }


    /**
     * 是否在国内。当前不限制，始终返回false
     * @return
     */
    public boolean isInChina(){
        return false;
    }



    /**
     * Android-platform callback for notifyDataSync.
     */
    public interface DataSyncListener{
        /*****
         * 用户数据已经同步结束
         */
        void onDataSyncFinished();
    }

    /**
     * Receives the result of checkAppVersion on Android, called from its worker thread.
     */
    public interface AppUpdateListener{
        /*****
         * App版本检查已经结束
         * @param isNeedUpgrade 是否需要更新apk版本
         */
        void OnUpgradeApp(boolean isNeedUpgrade);
    }

    /**
     * Android-platform callback for notifyNetworkStatus, called only when the network becomes
     * ready.
     */
    public interface NetworkCheckLister{
        /*****
         * 网络已经准备好
         */
        void onNetworkIsReady();
    }
}
