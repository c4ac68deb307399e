/*
 * Drives the user-data backup through InternalInterfaceManager against a local UserDataServer
 * whose address is put into the app's meta-data before the manager is built. Tests save data and
 * simulate a reinstall by draining the manager's thread pool, destroying the singleton and wiping
 * its preference files. They then sync or restore and check what the listeners and the Unity
 * message listener receive. Answers arrive asynchronously and are delivered on the main looper, so
 * await polls while idling that looper. Teardown destroys the singleton and stops the server, so
 * each test starts from a new manager.
 */
package com.common.android.datasync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.common.android.InternalInterfaceManager;
import com.common.android.datasync.server.UserDataServer;
import com.common.android.utils.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** User data through InternalInterfaceManager against the user-data server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private Application app;
    private UserDataServer server;
    private InternalInterfaceManager iim;
    /**
     * Messages the manager sends toward Unity, recorded as object.method:message.
     */
    private final List<String> unity = new ArrayList<>();
    /**
     * Answers from the sync and restore listeners; sync clears the list before each call.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // With port 0 the real address is read back through getUrl, which is what goes into the
        // meta-data.
        server = new UserDataServer(0);
        // The UserDataServer meta-data entry must be set before install builds the manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UserDataServer", server.getUrl());
        install();
    }

    @After
    public void tearDown() {
        InternalInterfaceManager.destroy();
        server.stop();
    }

    /** The game starts: Unity listener, game object and the key from its remote config. */
    private void install() {
        iim = InternalInterfaceManager.getInstance();
        iim.setUnityMessageListener((object, method, message) -> unity.add(object + "." + method + ":" + message));
        iim.setGameObjectName("SDK");
        // The backup is filed under the common key, so changing this config value later makes the
        // server find nothing, as the first test shows.
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"show_close_button_delay\":\"5\"}");
    }

    /** The first install's uploads finish, the app goes and comes back installed afresh. */
    private void reinstall() throws InterruptedException {
        ExecutorService pool = iim.getThreadPool();
        // Shutting the pool and waiting for it lets the first install's uploads reach the server
        // before local state is wiped. The idle then delivers any callbacks they posted.
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        InternalInterfaceManager.destroy();
        // Clearing both preference files means the new install sees none of the first install's
        // local data or synced state.
        app.getSharedPreferences("DataBackup", 0).edit().clear().commit();
        app.getSharedPreferences("Local", 0).edit().clear().commit();
        unity.clear();
        results.clear();
        install();
    }

    private void setAccount(String name) {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).removeAllAccounts();
        shadowOf(accounts).addAccount(new Account(name, "com.google"));
    }

    /** The listeners' callbacks come on the main thread. */
    private static void assertOnMainThread() {
        assertTrue(Looper.myLooper() == Looper.getMainLooper());
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // posted callbacks run. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** userDataSync with a sync listener set for the current CDN type; the listener's answer. */
    private String sync() throws InterruptedException {
        results.clear();
        // The listener is replaced on every call, so only this sync's answers land in results.
        iim.setDataBackupSyncListener(new DataBackupSyncListener() {
            @Override
            public void onSyncSuccess(String content) {
                assertOnMainThread();
                results.add("ok:" + content);
            }

            @Override
            public void onSyncFailed(String errCode) {
                assertOnMainThread();
                results.add("failed:" + errCode);
            }
        });
        iim.userDataSync();
        await(() -> !results.isEmpty());
        // Only the first answer is returned; any later one is ignored.
        return results.get(0);
    }

    private int checkCDN() throws InterruptedException {
        List<Integer> types = new ArrayList<>();
        iim.checkCDN(type -> {
            assertOnMainThread();
            types.add(type);
        });
        await(() -> !types.isEmpty());
        // The type passed to the callback must equal NetworkUtil's current type, so checkCDN must
        // also store its result there.
        assertEquals((int) types.get(0), NetworkUtil.getInstance().getCDNType());
        return types.get(0);
    }

    @Test
    public void updateThenSyncFromASecondInstallReturnsTheData() throws Exception {
        setAccount("player@example.com");
        iim.updateUserData("{\"coins\":120}");
        assertEquals("{\"coins\":120}", iim.getUserData());
        reinstall();

        // After the reinstall the local copy is empty until a sync brings it back from the server.
        assertEquals("", iim.getUserData());
        assertFalse(iim.isUserDataSynced());
        assertEquals("ok:{\"coins\":120}", sync());
        assertTrue(iim.isUserDataSynced());
        assertEquals("{\"coins\":120}", iim.getUserData());
        // A successful sync also tells the game object through OnUserDataIsReady with the same
        // JSON.
        assertEquals("[SDK.OnUserDataIsReady:{\"coins\":120}]", unity.toString());

        // The data is kept per common key: under another key there is none.
        reinstall();
        InternalInterfaceManager.updateLocalJsonConfig("common_key", "{\"show_close_button_delay\":\"3\"}");
        // Finding nothing is reported as success with empty content, not as a failure.
        assertEquals("ok:", sync());
    }

    @Test
    public void manualRestoreTakesTheDataOfAnotherIdAndRelaysToUnity() throws Exception {
        setAccount("old@example.com");
        iim.updateUserData("{\"level\":7}");
        String oldId = iim.getUserId();
        reinstall();
        setAccount("new@example.com");
        // A new account gives a different user id, so only the manual restore can reach the old
        // data.
        assertNotEquals(oldId, iim.getUserId());

        iim.dataManualRestore(oldId);
        await(() -> !unity.isEmpty());
        // The success message carries no payload; the restored data is read through getUserData
        // instead.
        assertEquals("[SDK.OnRestoreUserDataSuccessfully:]", unity.toString());
        assertEquals("{\"level\":7}", iim.getUserData());
        assertTrue(iim.isUserDataSynced());

        // The restored data is backed up under the new id.
        reinstall();
        assertEquals("ok:{\"level\":7}", sync());

        // Nothing is saved under an unknown id.
        unity.clear();
        iim.dataManualRestore("unknown");
        await(() -> !unity.isEmpty());
        // The server's 404 is passed on to Unity, and the local data stays as it was.
        assertEquals("[SDK.OnRestoreUserDataFailed:404]", unity.toString());
        assertEquals("{\"level\":7}", iim.getUserData());
    }

    @Test
    public void aFailedServerAnswersThroughTheListeners() throws Exception {
        setAccount("player@example.com");
        // With the server stopped every request fails, and both listeners report this as -1.
        server.stop();
        iim.updateUserData("{\"coins\":3}");
        iim.setDataRestoreListener(new RestoreListener() {
            @Override
            public void onRestoreSuccess() {
                assertOnMainThread();
                results.add("restored");
            }

            @Override
            public void onRestoreFailed(String errCode) {
                assertOnMainThread();
                results.add("restore failed:" + errCode);
            }
        });
        // With a restore listener set, the failure goes only to it: the Unity list later holds
        // just the ready message.
        iim.dataManualRestore("someone");
        await(() -> !results.isEmpty());
        assertEquals("[restore failed:-1]", results.toString());

        // The sync fails; the game still hears that the device's data is ready.
        assertEquals("failed:-1", sync());
        assertFalse(iim.isUserDataSynced());
        assertEquals("{\"coins\":3}", iim.getUserData());
        assertEquals("[SDK.OnUserDataIsReady:{\"coins\":3}]", unity.toString());
    }

    @Test
    public void accountCalls() throws Exception {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).removeAllAccounts();
        assertFalse(iim.isAccountLoggedin());
        assertNull(iim.getAccount());
        assertNull(iim.getUserId());
        // Without an account the sync fails with -2, a different code from the -1 of an
        // unreachable server.
        assertEquals("failed:-2", sync());

        iim.goAddAccountSetting();
        // goAddAccountSetting starts the system's add-account settings screen.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(app).getNextStartedActivity().getAction());

        setAccount("player@example.com");
        assertTrue(iim.isAccountLoggedin());
        assertEquals("player@example.com", iim.getAccount());
        // The id follows the account: null without one, and a fixed value for this account name.
        assertEquals("b946f2a0c0264d3d46b7d332c9f0b7c7", iim.getUserId());
    }

    @Test
    public void cdnTypeOneReachesTheServerOfMainAppUrls() throws Exception {
        UserDataServer urlServer = new UserDataServer(0);
        String urls = "{\"userdata\":\"" + urlServer.getUrl() + "\"}";
        setAccount("player@example.com");
        InternalInterfaceManager.updateLocalJsonConfig("main_app_urls", urls);
        // With a reachable userdata server in main_app_urls the check picks type 1.
        assertEquals(1, checkCDN());
        iim.updateUserData("{\"cdn\":1}");
        reinstall();
        InternalInterfaceManager.updateLocalJsonConfig("main_app_urls", urls);

        // The CDN type is not kept across the reinstall; it reads 0 until checkCDN runs again.
        assertEquals(0, NetworkUtil.getInstance().getCDNType());
        assertEquals(1, checkCDN());
        assertEquals("ok:{\"cdn\":1}", sync());

        // main_app_urls' server is down: back to the meta-data server, which holds nothing.
        urlServer.stop();
        assertEquals(0, checkCDN());
        assertEquals("ok:{\"cdn\":1}", sync());
    }
}
