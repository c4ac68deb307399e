/*
 * Robolectric tests that drive InternalInterfaceManager and check what each service produces:
 * started intents, shown dialogs, toasts, log lines and the messages sent to the game. setUp
 * builds the main activity and installs a listener that records every (object, method, message)
 * triple. tearDown takes the activity down and destroys the manager, so each test starts from a
 * fresh singleton. Work done on other threads is awaited by idling the main looper and polling,
 * and HTTP answers come from a local server.
 */
package com.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.moregame.MoreGames;
import com.common.android.system.SystemFunction;
import com.common.android.utils.NetworkUtil;
import com.common.android.view.InnerWebViewActivity;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.game.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The services of InternalInterfaceManager in the running application with the
 * launcher started (it records itself as the main activity and creates SystemFunction); the game's
 * side, reading the Unity messages, is a recording listener with the game object set.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalInterfaceManagerTest {
    /**
     * Every recorded message must carry this game object name; message() asserts it.
     */
    private static final String GAME_OBJECT = "[GlobalManager]";

    /**
     * Copy-on-write, so message() can iterate while a message is being added during the polling in
     * awaitMessage.
     */
    private final List<String[]> messages = new CopyOnWriteArrayList<>();
    private Application app;
    private InternalInterfaceManager manager;
    private ActivityController<UnityPlayerActivity> main;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume before any test code runs.
        main = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = main.get();
        manager = InternalInterfaceManager.getInstance();
        manager.setUnityMessageListener((object, method, message) -> messages.add(new String[]{object, method, message}));
        manager.setGameObjectName(GAME_OBJECT);
    }

    @After
    public void tearDown() {
        // The activity is taken down in lifecycle order before the manager is destroyed.
        main.pause().stop().destroy();
        // Dropping the singleton makes the next test's getInstance build a new manager, as
        // sessionAndDestroy checks.
        InternalInterfaceManager.destroy();
    }

    /**
     * Returns the first recorded message for the method, or null when there is none.
     */
    private String message(String method) {
        for (String[] m : messages) {
            if (m[1].equals(method)) {
                assertEquals(GAME_OBJECT, m[0]);
                return m[2];
            }
        }
        return null;
    }

    private String awaitMessage(String method) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about ten seconds; each round first runs the work posted to
        // the main thread, then looks for the message.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String m = message(method);
            if (m != null) {
                return m;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + method);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Idles first, so a dialog shown through a post is already there.
     */
    private AlertDialog latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click, so work the button posts has run before the next assertion.
     */
    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A store app for market:// links, as AdsTools.openAppStore looks for one. */
    private void installStore(String url) {
        // The package manager will resolve a VIEW intent for exactly this URL to this fake store,
        // so the store-opening code finds an app to launch.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "Store";
        info.activityInfo.packageName = "com.aaa.bbb";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.aaa.bbb";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    private void setNetwork(NetworkInfo info) {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void networkChecksAndReadyPerPlatform() throws Exception {
        // -1 means the listener has not been called yet; the loop polls up to 200 × 20 ms, idling
        // the main looper so the posted result is delivered.
        final int[] cdnType = {-1};
        manager.checkCDN(type -> cdnType[0] = type);
        for (int i = 0; i < 200 && cdnType[0] == -1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The listener's type and NetworkUtil's stored type agree, whichever way the probe went.
        assertEquals(NetworkUtil.getInstance().getCDNType(), cdnType[0]);

        // Offline: the alert; Settings opens the network settings and the alert stays; Retry while
        // still offline tells Unity nothing.
        assertTrue(manager.checkNetworkAvailable());
        setNetwork(null);
        assertFalse(manager.checkNetworkAvailable());
        manager.showNetworkAlertDlg();
        AlertDialog alert = latestAlert();
        assertEquals(app.getString(R.string.network_alert_message), shadowOf(alert).getMessage().toString());
        click(alert, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        AlertDialog again = latestAlert();
        // A different dialog object that is showing, so after Settings the alert is shown again.
        assertNotSame(alert, again);
        assertTrue(again.isShowing());
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertNull(message("OnNetworkIsReady"));

        manager.goNetworkSetting();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());

        // Platform 1: the network check listener; platform 2: SystemFunction's ready state.
        AppPlateform.setPlateform(1);
        final boolean[] heard = {false};
        manager.setNetworkCheckLister(() -> heard[0] = true);
        manager.notifyNetworkStatus(true);
        assertTrue(heard[0]);
        AppPlateform.setPlateform(2);
        // Reset first, so the assertion below proves that notifyNetworkStatus(true) set the ready
        // state.
        manager.setNetworkIsReady(false);
        manager.notifyNetworkStatus(true);
        assertTrue(manager.isNetworkIsReady());
    }

    @Test
    public void rateUsOpensTheStoreAndIsRemembered() {
        // Turned on so that rateUs shows its dialog.
        manager.setNeedRateUsDlg(true);
        installStore("market://details?id=com.zenbevio.game");
        assertFalse(manager.isRated());
        manager.rateUs();
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        // Dismissing without a choice leaves the app unrated.
        manager.dissmissRateUs();
        assertFalse(dialog.isShowing());
        assertFalse(manager.isRated());

        manager.rateUs();
        // The positive button opens the store page through the fake store and marks the app as
        // rated.
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        Intent store = nextStarted();
        assertEquals(Uri.parse("market://details?id=com.zenbevio.game"), store.getData());
        // The component's package shows the launch went to the installed fake store.
        assertEquals("com.aaa.bbb", store.getComponent().getPackageName());
        assertTrue(manager.isRated());
    }

    @Test
    public void newsBlastShowsTheStoredAnnouncement() {
        // doNewsBlast reads the announcement from the local JSON config under news_blast: title
        // and message fill the dialog, and the positive button opens its url.
        InternalInterfaceManager.updateLocalJsonConfig("news_blast",
                "{\"title\":\"New levels\",\"message\":\"Ten new levels are out.\",\"url\":\"https://example.com/news\"}");
        manager.doNewsBlast();
        AlertDialog dialog = latestAlert();
        assertEquals("New levels", shadowOf(dialog).getTitle().toString());
        assertEquals("Ten new levels are out.", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://example.com/news"), nextStarted().getData());
    }

    @Test
    public void moreGamesListsTheStoredGamesAndOpensTheChosenOne() {
        // Only the second game's store link has a handler, matching the item clicked below.
        installStore("market://details?id=com.example.second");
        manager.setMoreGameJson("[{\"name\":\"First\",\"packageName\":\"com.example.first\"},"
                + "{\"name\":\"Second\",\"packageName\":\"com.example.second\"}]");
        manager.showMoreGame();
        AlertDialog dialog = latestAlert();
        assertEquals(app.getString(R.string.more_games), shadowOf(dialog).getTitle().toString());
        // One row per game in JSON order, each shown by the game's name.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Second", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals(Uri.parse("market://details?id=com.example.second"), nextStarted().getData());
    }

    @Test
    public void urlsInTheBrowserTheWebViewAndTheStore() {
        manager.openUrl("https://example.com/page");
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://example.com/page"), browse.getData());

        // openUrlInAPP starts InnerWebViewActivity; building that activity from the same intent
        // shows it loads the given URL.
        manager.openUrlInAPP("https://example.com/help");
        Intent inApp = nextStarted();
        assertEquals(InnerWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        InnerWebViewActivity web = Robolectric.buildActivity(InnerWebViewActivity.class, inApp).setup().get();
        // The WebView is the content view's only child, because the activity sets it as its whole
        // content.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/help", shadowOf(view).getLastLoadedUrl());

        installStore("market://details?id=com.zenbevio.game");
        manager.go2MarketDetail();
        assertEquals(Uri.parse("market://details?id=com.zenbevio.game"), nextStarted().getData());
    }

    @Test
    public void mailIntents() throws Exception {
        // SENDTO with a mailto URI carries the body as EXTRA_TEXT.
        manager.sendMailByIntent("help@example.com", "Hello");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:help@example.com"), mail.getData());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        File pic = new File(app.getExternalFilesDir(null), "pic.png");
        Files.write(pic.toPath(), new byte[]{1, 2, 3});
        manager.sendEmailAndFilePic("help@example.com", "Bug", pic.getPath());
        // Mail with a file goes through a chooser: the real send intent sits in EXTRA_INTENT, and
        // the file travels as a content URI whose path ends with the file's path.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertTrue(uri.getPath().endsWith(pic.getPath()));

        // An asset is copied out first (the framework's assets are the app's here).
        manager.sendEmailAndAssetPic("help@example.com", "Logo", "images/android-logo-mask.png");
        Uri asset = ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The copy lands in the external cache dir under the asset's file name.
        File copy = new File(app.getExternalCacheDir(), "android-logo-mask.png");
        assertTrue(asset.getPath().endsWith(copy.getPath()));
        assertTrue(copy.length() > 0);
    }

    @Test
    public void dialogsToastAndLoadingView() {
        manager.popAlertDialog("Saved");
        AlertDialog alert = latestAlert();
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        assertTrue(alert.isShowing());

        manager.makeToast("Level up");
        // The toast is checked only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level up", ShadowToast.getTextOfLatestToast());

        manager.showLoadingView();
        ProgressDialog loading = (ProgressDialog) latestAlert();
        assertTrue(loading.isShowing());
        // Closing takes effect only after the main looper runs, hence the idle before the check.
        manager.closeLoadingView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void deviceFigures() throws Exception {
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), manager.getSdCardPath());
        assertFalse(manager.isTablet());
        assertEquals(app.getResources().getDisplayMetrics().density, manager.densityScale(), 0f);
        // With the shadow's 4096-byte blocks, 262144 available blocks are 1 GiB, which
        // getFreeSpace reports as 1024, so it counts in megabytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300000, 262144, 262144);
        assertEquals(1024, manager.getFreeSpace());
        assertFalse(manager.isDebug());
        assertFalse(manager.isCN());
        // Switching the locale qualifier turns isCN on, while isInChina stays false, so isInChina
        // does not follow the locale alone.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertTrue(manager.isCN());
        assertFalse(manager.isInChina());
        // Meta-data comes back as a string, even for this numeric store code.
        assertEquals("32", InternalInterfaceManager.getMetaData(app, "PlatformCode"));
        assertEquals("1.0", manager.getAppCurrentVersion());
        // The framework's assets are the app's here.
        String[] images = app.getAssets().list("images");
        assertTrue(images.length > 0);
        // listAssetFiles returns the number of entries in the asset folder.
        assertEquals(images.length, manager.listAssetFiles("images"));
        manager.refreshDCIM("/sdcard/DCIM/shot.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/shot.png"));
    }

    @Test
    public void shareImageAndVideoWithTheShareResult() throws Exception {
        // shareImageTo writes the bytes to the external cache under the given name and starts a
        // chooser for a result with request code 161.
        manager.shareImageTo(0, new byte[]{7, 8, 9}, null, "shot.png");
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(161, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        File written = new File(app.getExternalCacheDir(), "shot.png");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(written.toPath()));
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(written.getPath()));

        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1});
        manager.shareVideoTo(0, null, video.getPath(), null);
        send = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(video.getPath()));

        // A RESULT_OK with that request code sends OnShareSuccessed, carrying the share type that
        // was passed in.
        manager.handleActivityResult(161, Activity.RESULT_OK, null);
        assertEquals("{\"share_type\":\"0\"}", message("OnShareSuccessed"));
    }

    @Test
    public void pickedImageIsScaledAndWritten() throws Exception {
        manager.selectImageFromAlbum();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InternalInterfaceManager.REQ_CODE_SELECT_PIC, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = new File(app.getExternalFilesDir(null), "photo.png");
        // A 3072 × 3200 image; the written result below is 1536 × 1600, half of each side.
        ImageIO.write(new BufferedImage(3072, 3200, BufferedImage.TYPE_INT_RGB), "png", photo);
        final Uri selected = Uri.parse("content://com.zenbevio.game.album/images/878");
        // The fake cursor answers the DATA column with the photo's path, so the picked URI
        // resolves to that file; any other column gives -1.
        shadowOf(app.getContentResolver()).setCursor(selected, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return photo.getPath();
            }

            @Override
            public void close() {
            }
        });
        // The answer arrives asynchronously, so it is read through awaitMessage.
        manager.handleActivityResult(InternalInterfaceManager.REQ_CODE_SELECT_PIC, Activity.RESULT_OK, new Intent().setData(selected));

        String path = new org.json.JSONObject(awaitMessage("OnPickImageFinished")).getString("path");
        // The scaled copy is written as selected.png in the app's external Pictures dir.
        assertEquals(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "selected.png").getPath(), path);
        BufferedImage written = ImageIO.read(new File(path));
        assertEquals(1536, written.getWidth());
        assertEquals(1600, written.getHeight());
    }

    @Test
    public void notificationsAndTheStoredToggle() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.isSystemNotificationAvailable());
        assertTrue(manager.getUserNotificationStatus());
        manager.enableNotification();
        // While notifications are allowed, enabling them starts no settings page.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(manager.isSystemNotificationAvailable());
        // When the system blocks them, enabling opens the app's notification settings for a
        // result, naming the app's own package.
        manager.enableNotification();
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, page.requestCode);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.intent.getAction());
        assertEquals("com.zenbevio.game", page.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Back from the settings page the user's toggle follows the system state and stays stored.
        manager.handleActivityResult(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, Activity.RESULT_OK, null);
        // The system state is switched on only after the result was handled, so the false read
        // below is the value stored at that moment, not a live system read.
        shadowOf(notifications).setNotificationsEnabled(true);
        assertFalse(manager.getUserNotificationStatus());

        // Disabling also goes through the settings page; handling its result while the system
        // allows notifications stores true.
        manager.disableNotificaton();
        assertEquals(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        manager.handleActivityResult(InternalInterfaceManager.REQ_CODE_APP_NOTIFICATION, Activity.RESULT_OK, null);
        assertTrue(manager.getUserNotificationStatus());
    }

    /**
     * Store page markup with a Current Version block giving 1.2.0 and a Requires Android block.
     */
    private static final String STORE_PAGE = "<div class=\"hAyfc\"><div class=\"BgcNfc\">Current Version</div><span class=\"htlgb\">"
            + "<div class=\"IQ1z0d\"><span class=\"htlgb\">1.2.0</span></div></span></div><div class=\"hAyfc\">"
            + "<div class=\"BgcNfc\">Requires Android</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">5.0 and up</span></div></span></div>";

    private static HttpServer serve(String page) throws Exception {
        // Port 0 lets the system pick a free port, which is read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The declared length is the UTF-8 byte count of the body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    private boolean isNewVersion(String current, String store) throws Exception {
        // isNewVersion is private, so it is reached by reflection; the method's own exception is
        // rethrown so that tests see it directly.
        Method method = InternalInterfaceManager.class.getDeclaredMethod("isNewVersion", String.class, String.class);
        method.setAccessible(true);
        try {
            return (Boolean) method.invoke(manager, current, store);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    /**
     * Read by the stream handler at each connection, so a later server can take over the store
     * host without a second factory.
     */
    private static int storePort;
    private static boolean storeRouted;

    /**
     * The network's part for checkAppVersion: the store's host answers from the loopback server (the
     * JVM takes one URL handler factory, so it is set once); other hosts go out as before.
     */
    private static void routeStoreTo(HttpServer server) throws Exception {
        storePort = server.getAddress().getPort();
        if (!storeRouted) {
            // Made before the factory is set, so it keeps the default https handler; as the
            // context below, it lets other hosts open without coming back into this factory.
            URL outside = new URL("https://example.com/");
            // Non-https protocols get null, which keeps the default handlers for them.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Store-host requests go over plain http to the loopback port, with getFile
                    // keeping the path and query.
                    return "play.google.com".equals(url.getHost())
                            ? new URL("http://127.0.0.1:" + storePort + url.getFile()).openConnection()
                            : new URL(outside, url.toString()).openConnection();
                }
            });
            storeRouted = true;
        }
    }

    /** The game's version check reads the store page and tells the game (or the app's listener) whether to upgrade. */
    @Test
    public void versionCheckTellsWhetherToUpgrade() throws Exception {
        // The served 1.2.0 is newer than the app's 1.0, so the game is told to upgrade.
        HttpServer newer = serve(STORE_PAGE);
        routeStoreTo(newer);
        try {
            manager.checkAppVersion();
            assertEquals("true", awaitMessage("OnNeedUpgradeVersion"));
        } finally {
            newer.stop(0);
        }

        // Serving the app's own version must give false.
        HttpServer same = serve(STORE_PAGE.replace(">1.2.0<", ">" + manager.getAppCurrentVersion() + "<"));
        routeStoreTo(same);
        try {
            // Cleared so that awaitMessage cannot find the earlier true answer.
            messages.clear();
            manager.checkAppVersion();
            assertEquals("false", awaitMessage("OnNeedUpgradeVersion"));

            // On platform 1 the answer is checked through the app update listener; poll waits up
            // to 20 seconds for it.
            AppPlateform.setPlateform(1);
            BlockingQueue<Boolean> upgrade = new LinkedBlockingQueue<>();
            manager.setAppUpdateListener(upgrade::add);
            manager.checkAppVersion();
            assertEquals(Boolean.FALSE, upgrade.poll(20, TimeUnit.SECONDS));
        } finally {
            same.stop(0);
        }
    }

    @Test
    public void unityExceptionIsParsedAndRecorded() {
        manager.recordUnityException("NullReferenceException", "Object reference not set",
                "Game.Player:Jump (System.Single height) (at Assets/Scripts/Player.cs:42)\n"
                        + "UnityEngine.Events.InvokableCall:Invoke ()\n");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(1, logs.size());
        Throwable e = logs.get(0).throwable;
        // The message is the exception type and its text, joined by a colon.
        assertEquals("NullReferenceException:Object reference not set", e.getMessage());
        StackTraceElement[] frames = e.getStackTrace();
        assertEquals(2, frames.length);
        // Parsed class, method, file and line map straight onto the stack trace element.
        assertEquals(new StackTraceElement("Game.Player", "Jump", "Assets/Scripts/Player.cs", 42), frames[0]);
        assertEquals(new StackTraceElement("UnityEngine.Events.InvokableCall", "Invoke", null, 0), frames[1]);
    }

    @Test
    public void inAppMessageTriggerSendsItsImpression() {
        // The trigger name serves as both campaign id and campaign name in the impression's log
        // line.
        manager.inAppMsgTriggerEvent("level_up");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith("in_app_messaging_impression")
                && l.msg.contains("campaign_id=level_up") && l.msg.contains("campaign_name=level_up")));
    }

    @Test
    public void localJsonConfig() {
        InternalInterfaceManager.updateLocalJsonConfig("main_app_urls", "{\"userdata\":\"http://127.0.0.1:8090/userdata\"}");
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "key-1");
        // A comma-separated list indexed by subscription: index 0 holds 0 (not disabled) and index
        // 1 holds 1 (disabled).
        InternalInterfaceManager.updateLocalJsonConfig("disable_subscription", "0,1,0");
        assertEquals("{\"userdata\":\"http://127.0.0.1:8090/userdata\"}", manager.getMainAppDynamicUrls());
        assertEquals("key-1", manager.getCommonKeyValue());
        assertFalse(manager.isRemoteDisableSubscription(0));
        assertTrue(manager.isRemoteDisableSubscription(1));
        // An empty value leaves the stored one.
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "");
        assertEquals("key-1", InternalInterfaceManager.getLocalJsonConfig("common_key"));
    }

    @Test
    public void sessionAndDestroy() {
        manager.endSession();
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("session_end")));

        // Two dialogs are open at once, so destroy must dismiss both.
        manager.setNeedRateUsDlg(true);
        manager.setMoreGameJson("[{\"name\":\"First\",\"packageName\":\"com.example.first\"}]");
        manager.showMoreGame();
        AlertDialog moreGames = latestAlert();
        manager.rateUs();
        AlertDialog rateUs = latestAlert();
        assertNotSame(moreGames, rateUs);
        InternalInterfaceManager.destroy();
        // Idled so that dismissals posted to the main thread have run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(moreGames.isShowing());
        assertFalse(rateUs.isShowing());
        assertNull(SystemFunction.getInstance());
        assertNull(MoreGames.getInstance());
        assertNull(SSCIAPHelper.getInstance());
        // A new manager starts with no game object, listener or more-games JSON.
        InternalInterfaceManager fresh = InternalInterfaceManager.getInstance();
        assertNotSame(manager, fresh);
        assertNull(fresh.getGameObjectName());
        assertNull(fresh.getUnityMessageListener());
        assertNull(fresh.getMoreGameJson());
    }

    @Test
    public void withoutSystemFunctionTheCallsGiveTheirDefaults() {
        // With SystemFunction gone, every call returns without throwing, and the getters give
        // false, null, 0 or -1.
        SystemFunction.destroy();
        manager.rateUs();
        manager.makeToast("none");
        assertFalse(manager.isRated());
        assertFalse(manager.checkNetworkAvailable());
        assertFalse(manager.isNetworkIsReady());
        assertNull(manager.getSdCardPath());
        assertEquals(0f, manager.densityScale(), 0f);
        assertEquals(-1, manager.listAssetFiles("images"));
    }

    @Test
    public void startNetworkCheckWaitsBehindTheLoadingViewAndNotReadySendsNothing() {
        // A not-ready status sends nothing: no message on the default platform, and on platform 1
        // the listener would fail the test if it were called.
        manager.notifyNetworkStatus(false);
        AppPlateform.setPlateform(1);
        manager.setNetworkCheckLister(() -> fail("not ready"));
        manager.notifyNetworkStatus(false);
        AppPlateform.setPlateform(4);
        assertTrue(messages.isEmpty());

        // Saved so that the network can be brought back before Retry.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        // Asked with the loading view, the offline check shows its alert over a progress dialog.
        SystemFunction.getInstance().checkNetwork(true);
        AlertDialog alert = latestAlert();
        assertEquals(app.getString(R.string.network_alert_title), shadowOf(alert).getTitle().toString());
        ProgressDialog loading = null;
        // The progress dialog is found among all shown dialogs, since the alert is the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) {
                loading = (ProgressDialog) d;
            }
        }
        assertTrue(loading.isShowing());
        assertFalse(manager.isNetworkIsReady());
        setNetwork(online);
        // Retry while online closes the loading view, marks the network as ready and sends
        // OnNetworkIsReady with an empty message.
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(loading.isShowing());
        assertTrue(manager.isNetworkIsReady());
        assertEquals("", message("OnNetworkIsReady"));
    }

    @Test
    public void versionComparisonRules() throws Exception {
        // Parts compare as numbers, not text: 9 < 10 makes 1.0.10 newer, and 1.10 is not older
        // than 1.9.
        assertTrue(isNewVersion("1.0.9", "1.0.10"));
        // 1.2 to 1.2.1 counts as an upgrade, while 1.2.1 to 1.2 and equal versions do not.
        assertTrue(isNewVersion("1.2", "1.2.1"));
        // The first differing part decides: 0 < 1, whatever follows.
        assertTrue(isNewVersion("0.99.10", "1.0.1"));
        assertFalse(isNewVersion("1.10", "1.9"));
        assertFalse(isNewVersion("1.2.0", "1.2.0"));
        assertFalse(isNewVersion("1.2.1", "1.2"));
        // A null store version throws with this message.
        try {
            isNewVersion("1.0", null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("version can not be null", e.getMessage());
        }
    }

    @Test
    public void storePageWithoutVersionOrWithoutServerGivesNoVersion() throws Exception {
        // A page whose version field is not a number gives null.
        HttpServer server = serve("<html><div>Current Version</div><span>Varies with device</span></html>");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/store";
        try {
            assertNull(manager.getPlayStoreAppVersion(url));
        } finally {
            server.stop(0);
        }
        // With the server stopped, the same URL fails to connect and gives null, as does a string
        // that is no URL.
        assertNull(manager.getPlayStoreAppVersion(url));
        assertNull(manager.getPlayStoreAppVersion("no url"));
    }

    @Test
    public void unityTraceWithoutFramesIsNotRecorded() {
        // No line of this trace matches the frame pattern, so nothing is logged.
        manager.recordUnityException("Exception", "boom", "Exception: boom\n\n");
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").isEmpty());
    }

    @Test
    public void cancelledOrUnreadablePickAnswersAnEmptyPath() throws Exception {
        // A cancelled pick answers at once with an empty path.
        manager.handleActivityResult(InternalInterfaceManager.REQ_CODE_SELECT_PIC, Activity.RESULT_CANCELED, null);
        assertEquals("{\"path\":\"\"}", message("OnPickImageFinished"));
        messages.clear();

        // An OK result whose Uri can't be read still answers, and the cover over the game is taken off.
        manager.handleActivityResult(InternalInterfaceManager.REQ_CODE_SELECT_PIC, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.zenbevio.game.album/none")));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children while the pick is handled, the game's view and the cover; after the answer
        // and an idle, one is left.
        assertEquals(2, content.getChildCount());
        assertEquals("{\"path\":\"\"}", awaitMessage("OnPickImageFinished"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void emptyTriggerEventAndSubscriptionIndexesOutsideTheList() {
        // An empty trigger name is refused with a log line under the InternalManager tag.
        manager.inAppMsgTriggerEvent("");
        assertTrue(ShadowLog.getLogsForTag("InternalManager").stream().anyMatch(l -> l.msg.equals("Trigger event can NOT be NULL")));

        // Index 1 holds " 1" with a leading space and does not count as disabled; indexes 3 and -1
        // fall outside the three entries and give false.
        InternalInterfaceManager.updateLocalJsonConfig("disable_subscription", "0, 1,1");
        assertFalse(manager.isRemoteDisableSubscription(1));
        assertFalse(manager.isRemoteDisableSubscription(3));
        assertFalse(manager.isRemoteDisableSubscription(-1));
    }
}
