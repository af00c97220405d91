/*
 * Each call returns a new DefaultDownloadApkStrategy with its own main-looper Handler, whatever
 * type and config hold.
 */
package com.baidu.android.sdk.appupdate.strategy.download;

import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

public class DownloadApkStrategyFactory {

    public static IDownloadApkStrategy getDownloadApkStratage(String type, AppUpdateConfiguration config) {
        return new DefaultDownloadApkStrategy();
    }
}
