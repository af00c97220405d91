/*
 * Contract for fetching an update's APK without blocking, with the result reported as a numeric
 * code through IDownloadApkCallback.
 */
package com.baidu.android.sdk.appupdate.strategy.download;

import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;

/**
 * Downloads the new version's APK.
 */
public interface IDownloadApkStrategy {

    /**
     * Returns at once; the callback fires later.
     */
    void downloadApk(AppUpdateInfo info, IDownloadApkCallback callback);

    interface IDownloadApkCallback {
        /** 1 done, 2 download failed, 3 the file can't be written */
        void onDownloadApkFinish(int responseCode);
    }
}
