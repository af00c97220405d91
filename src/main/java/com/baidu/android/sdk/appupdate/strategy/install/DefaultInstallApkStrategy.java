/*
 * Synchronously checks for the downloaded APK and, if it is there, fires an ACTION_VIEW intent for
 * it through config.context; the callback runs before installApk returns.
 */
package com.baidu.android.sdk.appupdate.strategy.install;

import android.content.Intent;
import android.net.Uri;

import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;
import com.baidu.android.sdk.appupdate.core.AppUpdateCenter;
import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

import java.io.File;

/**
 * Starts the system installer for an APK already at AppUpdateCenter.getUpdteApk(info).
 */
class DefaultInstallApkStrategy implements IInstallApkStrategy {
    private AppUpdateConfiguration config;

    DefaultInstallApkStrategy(AppUpdateConfiguration config) {
        this.config = config;
    }

    @Override
    public void installApk(AppUpdateInfo info, IInstallApkCallback callback) {
        File apk = AppUpdateCenter.getInstance().getUpdteApk(info);
        // A missing file answers 3 at once without touching the installer.
        if (!apk.exists()) {
            callback.onInstallApkFinish(3);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because config.context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
        // A result of 1 only means the intent was sent, not that the install finished.
        callback.onInstallApkFinish(1);
    }
}
