/*
 * Mutable settings that the strategies hold by reference, so field changes made after construction
 * reach them; it carries the fetch address, the APK directory, the comparison mode and the host's
 * callbacks.
 */
package com.baidu.android.sdk.appupdate.core;

import android.content.Context;

import com.baidu.wolf.sdk.pubinter.appupdate.CIAppUpdateConfiguration;
import com.baidu.wolf.sdk.pubinter.appupdate.IAppController;
import com.baidu.wolf.sdk.pubinter.appupdate.IAppUpdateListener;
import com.baidu.wolf.sdk.pubinter.appupdate.IDialogController;
import com.baidu.wolf.sdk.pubinter.appupdate.IDialogStyleProvider;
import com.baidu.wolf.sdk.pubinter.appupdate.INotificationRes;

/**
 * Filled by the host app before AppUpdateCenter.init().
 */
public class AppUpdateConfiguration implements CIAppUpdateConfiguration {
    /**
     * Used for package lookups and to start the installer, so an application context is enough.
     */
    public Context context;
    /**更新信息的地址*/
    public String updateUrl;
    /**apk的保存目录，以分隔符结尾*/
    public String apkFileDir;
    /**1 versionCode, 2 versionName, other: every version is new*/
    public int updateCheckType;
    public boolean showToast;
    public IAppUpdateListener listener;
    /**
     * AppUpdateTest expects code 4 when this controller, or the activity it returns, is null.
     */
    public IAppController appController;
    public IDialogController dialogController;
    public INotificationRes notiRes;
    public IDialogStyleProvider dialogStyleProvider;
}
