/*
 * Runs one manual update as a host app would, against the server named by the update.url system
 * property, and prints what the user sees and what happened. It polls the main looper until a code
 * arrives or a dialog appears; with a dialog it clicks Download and polls again. At the end it
 * prints the code, the started installer intent and the expected APK file.
 */
package com.baidu.android.sdk.appupdate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.baidu.android.sdk.appupdate.core.AppUpdateCenter;
import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;
import com.baidu.wolf.sdk.pri.common.repository.ResourcProxyPri;
import com.baidu.wolf.sdk.pubinter.appupdate.IAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A host app and its user, against the update server stand-in: mvn -q test -Dtest=UpdateExample
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateExample {
    /**
     * Stays null until the listener fires, and a non-null value ends the polling loops.
     */
    private Integer code;

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdateConfiguration config = new AppUpdateConfiguration();
        config.context = activity.getApplication();
        config.updateUrl = System.getProperty("update.url", "http://127.0.0.1:8000/update.json");
        // An absolute path ending in a separator, as apkFileDir requires.
        config.apkFileDir = new File("target/example-apk").getAbsolutePath() + "/";
        config.updateCheckType = 1;
        config.listener = responseCode -> code = responseCode;
        config.notiRes = () -> android.R.string.untitled;
        config.appController = new IAppController() {
            public Activity getDialogActivity() {
                return activity;
            }

            public void closeApp() {
            }
        };
        AppUpdateCenter.getInstance().init(config);
        AppUpdateCenter.getInstance().update(false, true);

        Dialog dialog = null;
        // Runs up to 1000 rounds of at least 10 ms each and stops on the first code or on any
        // dialog.
        for (int i = 0; i < 1000 && code == null && dialog == null; i++) {
            dialog = idle();
        }
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle());
            System.out.println("message: " + ((android.widget.TextView) dialog.findViewById(
                    ResourcProxyPri.getIdentifier(activity, "id", "sdk_appupdate_dialog_message"))).getText());
            System.out.println("the user clicks Download");
            dialog.findViewById(ResourcProxyPri.getIdentifier(activity, "id", "sdk_appupdate_dialog_btn_positive"))
                    .performClick();
            for (int i = 0; i < 1000 && code == null; i++) {
                idle();
            }
        }
        System.out.println("code: " + code);
        // Prints null when no installer intent was started.
        System.out.println("installer: " + shadowOf(activity.getApplication()).getNextStartedActivity());
        // The name assumes the server offers version 2.0; File.length() gives 0 when the file is
        // absent.
        File apk = new File(config.apkFileDir, "2.0.apk");
        System.out.println("downloaded: " + apk + ", " + apk.length() + " bytes");
    }

    /**
     * Runs pending main-looper tasks, including posted strategy results, then gives the worker
     * threads 10 ms.
     */
    private static Dialog idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
        return ShadowDialog.getLatestDialog();
    }
}
