/*
 * Each call builds a new DefaultInstallApkStrategy around config, whatever type holds.
 */
package com.baidu.android.sdk.appupdate.strategy.install;

import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

public class InstallApkStrategyFactory {

    public static IInstallApkStrategy getInstallApkStratage(String type, AppUpdateConfiguration config) {
        return new DefaultInstallApkStrategy(config);
    }
}
