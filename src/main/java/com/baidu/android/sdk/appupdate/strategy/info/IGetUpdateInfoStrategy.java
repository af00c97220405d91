/*
 * Contract for asking the server about a newer version without blocking.
 */
package com.baidu.android.sdk.appupdate.strategy.info;

import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;

/**
 * Asks the server for the update description.
 */
public interface IGetUpdateInfoStrategy {

    /**
     * Returns at once; the callback later gets a code and info, and info may be null.
     */
    void getUpdateInfo(IGetUpdateInfoCallback callback);

    interface IGetUpdateInfoCallback {
        /** 1 new version, 2 no new version, 3 network error, 4 not an update description */
        void onGetUpdateInfoFinish(int responseCode, AppUpdateInfo info);
    }
}
