/*
 * Drives the update code end to end under Robolectric, against a local HttpServer that answers
 * from the bodies map. Each test fills in config; update() then inits the center and starts a
 * cycle, and await() runs the main looper until the listener reports a code or a dialog shows. A
 * showing dialog makes await() return 0, so the test can click a button and call await() again.
 * setUp resets the singleton and starts a fresh server and APK directory.
 */
package com.baidu.android.sdk.appupdate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.sdk.appupdate.core.AppUpdateCenter;
import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;
import com.baidu.wolf.sdk.pri.common.repository.ResourcProxyPri;
import com.baidu.wolf.sdk.pubinter.appupdate.IAppController;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private static final byte[] APK = "apk".getBytes();
    /** the server's answer to a path; other paths get 404 */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    /**
     * Read only after idle() has run the main looper, where the strategies post their results.
     */
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Incremented on the server's thread and read by the test, hence volatile; it counts requests
     * for every path.
     */
    private volatile int requests;
    private HttpServer server;
    private Application app = RuntimeEnvironment.getApplication();
    private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private AppUpdateConfiguration config = new AppUpdateConfiguration();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Clears AppUpdateCenter's static instance by reflection, so each test starts with a new
        // center and none of an earlier test's state.
        Field instance = AppUpdateCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        dir = Files.createTempDirectory("apk").toFile();
        config.context = app;
        config.updateUrl = url("/update.json");
        config.apkFileDir = dir + "/";
        config.updateCheckType = 1;
        config.listener = codes::add;
        config.notiRes = () -> android.R.string.untitled;
        config.appController = new IAppController() {
            public Activity getDialogActivity() {
                return activity;
            }

            public void closeApp() {
            }
        };
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Only 2.0 gets versionCode 2 and every other name gets 1; since the installed code is 1 here,
     * only 2.0 is new under type 1.
     */
    private void serve(String versionName, boolean isForce) {
        bodies.put("/update.json", String.format("{\"versionInfo\":{\"versionCode\":%d,\"versionName\":\"%s\",\"isForce\":%b,"
                + "\"description\":\"Fixes\"},\"downloadUrl\":\"%s\"}", versionName.equals("2.0") ? 2 : 1,
                versionName, isForce, url("/app.apk")).getBytes());
    }

    /** the code the listener gets, or 0 while a dialog waits for the user */
    private int update(boolean auto) throws InterruptedException {
        codes.clear();
        AppUpdateCenter.getInstance().init(config);
        AppUpdateCenter.getInstance().update(auto, true);
        return await();
    }

    /**
     * Runs up to 500 rounds of 10 ms, about five seconds; a showing dialog returns 0, otherwise it
     * returns the first code, and codes.get(0) throws if none arrived, failing the test.
     */
    private int await() throws InterruptedException {
        for (int i = 0; i < 500 && codes.isEmpty(); i++) {
            shadowOf(getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return 0;
            }
            Thread.sleep(10);
        }
        return codes.get(0);
    }

    private TextView view(String name) {
        return ShadowDialog.getLatestDialog().findViewById(
                ResourcProxyPri.getIdentifier(app, "id", "sdk_appupdate_dialog_" + name));
    }

    @Test
    public void updateBeforeInitDoesNothing() {
        AppUpdateCenter.getInstance().update(false, true);
        assertFalse(AppUpdateCenter.getInstance().isUpdating());
    }

    @Test
    public void manualCheckToastsNoUpdateAndNetworkError() throws Exception {
        serve("1.0", false);
        // 1.0 is not newer, so the manual check ends with 101 and a toast.
        assertEquals(101, update(false));
        assertEquals("No update available", ShadowToast.getTextOfLatestToast());
        // This body is not JSON, so parsing fails; the test expects 3.
        bodies.put("/update.json", "<html/>".getBytes());
        assertEquals(3, update(false));
        // With the server gone the connection fails, giving 102 and a toast.
        server.stop(0);
        assertEquals(102, update(false));
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void automaticCheckWaitsSevenDaysUnlessErrorOrForced() throws Exception {
        // There is no update.json yet, so the 404 ends the call with 102.
        assertEquals(102, update(true));
        serve("1.0", false);
        assertEquals(101, update(true));
        // A second automatic call after a successful check makes no request and returns 2.
        assertEquals(2, update(true));
        assertEquals(2, requests);
        serve("2.0", true);
        config.dialogController = (versionCode, versionName, isForce) -> 2;
        // A forced 2.0 declined by the controller gives 5, and the following automatic call
        // fetches again, so requests reaches 4.
        assertEquals(5, update(false));
        assertEquals(5, update(true));
        assertEquals(4, requests);
    }

    @Test
    public void updateDuringACycleToastsOnceAndStartsNoRequest() throws Exception {
        serve("2.0", false);
        // The open dialog keeps the cycle running, so the next two calls are refused; together
        // they show one toast and start no request.
        assertEquals(0, update(false));
        AppUpdateCenter.getInstance().update(false, true);
        AppUpdateCenter.getInstance().update(false, true);
        assertEquals(1, requests);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("An update is already running", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVersionDialogAsksTheUser() throws Exception {
        serve("2.0", true);
        assertEquals(0, update(false));
        // For a forced version the negative button stays GONE, so the user can only download.
        assertEquals(View.GONE, view("btn_negative").getVisibility());
        view("btn_positive").performClick();
        // No /app.apk is served, so the download gets a 404 and the cycle ends with 201.
        assertEquals(201, await());
        serve("2.0", false);
        assertEquals(0, update(false));
        // The title joins a fixed prefix with the string that notiRes names, and the message is
        // the description.
        assertEquals("A new version of " + app.getString(android.R.string.untitled),
                shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("Fixes", view("message").getText());
        assertEquals("Download", view("btn_positive").getText());
        assertEquals("Cancel", view("btn_negative").getText());
        view("btn_negative").performClick();
        assertEquals(1, await());
        activity = null;
        // A null activity, read when getDialogActivity runs, and then a null appController both
        // end the cycle with 4.
        assertEquals(4, update(false));
        config.appController = null;
        assertEquals(4, update(false));
    }

    @Test
    public void dialogControllerChoosesHowToAsk() throws Exception {
        serve("2.0", false);
        bodies.put("/app.apk", APK);
        // Controller 2 skips the dialog and ends with 5; 0 shows the dialog, whose Cancel closes
        // that cycle so the next call is accepted; 1 downloads without asking and ends with 301.
        config.dialogController = (versionCode, versionName, isForce) -> 2;
        assertEquals(5, update(false));
        config.dialogController = (versionCode, versionName, isForce) -> 0;
        assertEquals(0, update(false));
        view("btn_negative").performClick();
        config.dialogController = (versionCode, versionName, isForce) -> 1;
        assertEquals(301, update(false));
    }

    @Test
    public void downloadedApkGoesToTheInstaller() throws Exception {
        serve("2.0", false);
        bodies.put("/app.apk", APK);
        assertEquals(0, update(false));
        view("btn_positive").performClick();
        assertEquals(301, await());
        // The APK is saved under apkFileDir as the version name plus .apk.
        File apk = new File(dir, "2.0.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // requests reaches only 3 (two update.json fetches and one download), so the second cycle
        // installs the saved APK without a dialog or a new download.
        assertEquals(301, update(false));
        assertEquals(3, requests);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedDownloadLeavesNoApk() throws Exception {
        serve("2.0", false);
        config.dialogController = (versionCode, versionName, isForce) -> 1;
        // With /app.apk missing, the download the controller allowed without asking ends with 201.
        assertEquals(201, update(false));
        bodies.put("/app.apk", APK);
        File file = new File(dir, "file");
        file.createNewFile();
        // A directory under a regular file cannot be created, so writing fails, the cycle ends
        // with 202, and dir holds nothing but file.
        config.apkFileDir = file + "/";
        assertEquals(202, update(false));
        assertArrayEquals(new String[] {"file"}, dir.list());
    }

    @Test
    public void updateCheckTypeChoosesTheComparison() throws Exception {
        // Installed 2.9 against a served 2.10 whose versionCode is 1: type 1 finds nothing new
        // (101), while type 2 finds 2.10 newer and type 0 always does, so both reach the declining
        // controller and 5.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.9";
        serve("2.10", false);
        config.dialogController = (versionCode, versionName, isForce) -> 2;
        assertEquals(101, update(false));
        config.updateCheckType = 2;
        assertEquals(5, update(false));
        config.updateCheckType = 0;
        assertEquals(5, update(false));
    }
}
