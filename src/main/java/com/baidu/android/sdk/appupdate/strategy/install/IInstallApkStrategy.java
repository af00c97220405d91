/*
 * Contract for handing an update's downloaded APK to the system installer, with the answer given
 * through IInstallApkCallback.
 */
package com.baidu.android.sdk.appupdate.strategy.install;

import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;

/**
 * Hands a downloaded APK to the system installer.
 */
public interface IInstallApkStrategy {

    /**
     * The default implementation answers before returning.
     */
    void installApk(AppUpdateInfo info, IInstallApkCallback callback);

    interface IInstallApkCallback {
        /** 1 installer started, 3 no APK yet: ask the user to download */
        void onInstallApkFinish(int responseCode);
    }
}
