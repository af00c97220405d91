/*
 * Runs one update check as a chain of pluggable steps: fetch update info, hand it to the install
 * strategy, optionally show a dialog, download, then install again. Each step reports back through
 * one of the three callback interfaces this class implements. Results are reported to
 * AppUpdateCenter.finishUpdate as numeric codes, which also clears the busy flag set by
 * startUpdate. The last found version, its force flag and the last check time persist in the
 * "update" preferences file. While a saved forced version is still newer than the installed app,
 * every call queries the server; otherwise automatic checks are limited to one per interval.
 */
package com.baidu.android.sdk.appupdate.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.baidu.android.sdk.appupdate.base.BaseTool;
import com.baidu.android.sdk.appupdate.base.DialogBuilder;
import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;
import com.baidu.android.sdk.appupdate.core.AppUpdateCenter;
import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;
import com.baidu.android.sdk.appupdate.strategy.download.DownloadApkStrategyFactory;
import com.baidu.android.sdk.appupdate.strategy.download.IDownloadApkStrategy;
import com.baidu.android.sdk.appupdate.strategy.info.GetUpdateInfoStrategyFactory;
import com.baidu.android.sdk.appupdate.strategy.info.IGetUpdateInfoStrategy;
import com.baidu.android.sdk.appupdate.strategy.install.IInstallApkStrategy;
import com.baidu.android.sdk.appupdate.strategy.install.InstallApkStrategyFactory;
import com.baidu.wolf.sdk.pri.common.repository.ResourcProxyPri;
import com.baidu.wolf.sdk.pubinter.appupdate.IAppController;
import com.baidu.wolf.sdk.pubinter.appupdate.IDialogController;
import com.baidu.wolf.sdk.pubinter.appupdate.INotificationRes;

class DefaultUpdateStrategy implements IUpdateStrategy, IGetUpdateInfoStrategy.IGetUpdateInfoCallback,
        IInstallApkStrategy.IInstallApkCallback, IDownloadApkStrategy.IDownloadApkCallback {
    /**服务器获取更新信息*/
    private IGetUpdateInfoStrategy getUpdateInfoStrategy;
    /**下载apk*/
    private IDownloadApkStrategy downloadApkStrategy;
    /**安装apk*/
    private IInstallApkStrategy installApkStrategy;
    private IAppController appController;
    private IDialogController dialogController;
    private INotificationRes notiRes;
    private Context context;
    /**
     * 保存的key
     */
    private static final String SP_NAME = "update";
    //上一次检查更新的情况
    private static final String KEY_UPDATE_LAST_UPDATE_CHECK_TIME = "update_last_check_time";
    private static final String KEY_UPDATE_LATEST_FORCE = "update_latset_force";
    private static final String KEY_UPDATE_LATEST_VERSION_CODE = "update_latest_version_code";
    private static final String KEY_UPDATE_LATEST_VERSION_NAME = "update_latest_version_name";
    /**自动检查更新的间隔（7天）*/
    private static final long CHECK_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    private SharedPreferences sp;
    /**最新更新信息*/
    private AppUpdateInfo appUpdateInfo;
    /**是否检查有更新的情况下显示toast*/
    private boolean showToast;
    /**版本检查方式*/
    private int updateCheckType;

    /**
     * config.context must be non-null because preferences are opened immediately. All three step
     * strategies come from their factories with an empty key and the same config.
     */
    public DefaultUpdateStrategy(AppUpdateConfiguration config) {
        this.context = config.context;
        this.appController = config.appController;
        this.notiRes = config.notiRes;
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        updateCheckType = config.updateCheckType;
        dialogController = config.dialogController;
        //创建各种update策略
        getUpdateInfoStrategy = GetUpdateInfoStrategyFactory.getUpdateInfoStratage("", config);
        downloadApkStrategy = DownloadApkStrategyFactory.getDownloadApkStratage("", config);
        installApkStrategy = InstallApkStrategyFactory.getInstallApkStratage("", config);

    }

    @Override
    public void update(boolean auto, boolean showToast) {
        //判断本次更新检查是否在规定的时间段内
        boolean force,
                checkNewVer;
        int versionCode;
        String versionName;
        //获取本地保存的信息
        force = sp.getBoolean(KEY_UPDATE_LATEST_FORCE, false);
        versionCode = sp.getInt(KEY_UPDATE_LATEST_VERSION_CODE, 0);
        versionName = sp.getString(KEY_UPDATE_LATEST_VERSION_NAME, "0");
        //判断是否有新更新
        checkNewVer = checkIsNewVersion(versionName, versionCode);
        //如果前一次强更新，这一次又是强更新
        if (checkNewVer && force) {
            AppUpdateCenter.getInstance().startUpdate();
            getUpdateInfoStrategy.getUpdateInfo(this);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            long lastTime = sp.getLong(KEY_UPDATE_LAST_UPDATE_CHECK_TIME, 0);
            //判断是否是自动升级，自动更新需要通过时间判定
            if (auto && ((currentTimeMillis - lastTime) <= CHECK_INTERVAL)) {
                // startUpdate was not called on this path, so this only notifies the listener and
                // leaves the busy flag false.
                AppUpdateCenter.getInstance().finishUpdate(2);
            } else {
                this.showToast = showToast;
                AppUpdateCenter.getInstance().startUpdate();
                getUpdateInfoStrategy.getUpdateInfo(this);

            }
        }

    }

    /**
     * 获取升级信息的回调
     */
    @Override
    public void onGetUpdateInfoFinish(int responseCode, AppUpdateInfo info) {
        // Info result codes: 1 means a newer version, 2 means none, 3 means a network error, and
        // any other value is mapped to result 3.
        switch (responseCode) {
            //有新版本
            case 1:
                appUpdateInfo = info;
                //记录本次检查更新的信息
                SharedPreferences.Editor editor = sp.edit();
                // Records the check time and the found version before handing off. A later update
                // call can then apply the forced-update rule without the interval.
                editor.putLong(KEY_UPDATE_LAST_UPDATE_CHECK_TIME, System.currentTimeMillis());
                editor.putBoolean(KEY_UPDATE_LATEST_FORCE, info.versionInfo.isForce);
                editor.putInt(KEY_UPDATE_LATEST_VERSION_CODE, info.versionInfo.versionCode);
                editor.putString(KEY_UPDATE_LATEST_VERSION_NAME, info.versionInfo.versionName);
                editor.commit();
                // The install strategy decides the next step and reports back through
                // onInstallApkFinish, which reads the appUpdateInfo set just above.
                installApkStrategy.installApk(info, this);
                break;
            //无新版本
            case 2:
                if (showToast) {
                    Toast.makeText(context,
                            ResourcProxyPri.getIdentifier(context, "string", "sdk_appupdate_no_update_tip"),
                            Toast.LENGTH_SHORT).show();
                }

                // A successful "no update" answer restarts the interval. A network error (case 3)
                // does not, so the next automatic call retries.
                sp.edit().putLong(KEY_UPDATE_LAST_UPDATE_CHECK_TIME, System.currentTimeMillis()).commit();
                //使用者操作的通知
                AppUpdateCenter.getInstance().finishUpdate(101);
                break;
            //网络错误
            case 3:
                if (showToast) {
                    Toast.makeText(context,
                            ResourcProxyPri.getIdentifier(context, "string", "sdk_appupdate_net_error_tip"),
                            Toast.LENGTH_SHORT).show();
                }

                AppUpdateCenter.getInstance().finishUpdate(102);
                break;
            //其他错误
            default:
                AppUpdateCenter.getInstance().finishUpdate(3);
                break;
        }

    }

    /**
     * 判断更新内容类型
     */
    @Override
    public void onInstallApkFinish(int responseCode) {
        // Maps install-strategy codes to listener result codes. Only code 3 continues the flow, by
        // showing the update dialog; the others end it.
        switch (responseCode) {
            case 1:
                AppUpdateCenter.getInstance().finishUpdate(301);
                break;
            case 2:
                // Example: a forced version reports 6, and a non-forced one reports 302.
                if (appUpdateInfo.versionInfo.isForce) {
                    //强制更新，返回后退出应用
                    AppUpdateCenter.getInstance().finishUpdate(6);
                } else {
                    //不强制更新
                    AppUpdateCenter.getInstance().finishUpdate(302);
                }
                break;
            //提示用户下载
            case 3:
                // Without an app controller there is no activity to host the dialog, so the flow
                // ends with 4.
                if (appController == null) {
                    AppUpdateCenter.getInstance().finishUpdate(4);
                } else {
                    showUpdateInfoDialog(appUpdateInfo);
                }
                break;
            case 4:
                AppUpdateCenter.getInstance().finishUpdate(4);
                break;
            case 5:
                AppUpdateCenter.getInstance().finishUpdate(5);
                break;
            default:
                AppUpdateCenter.getInstance().finishUpdate(3);
                break;
        }
    }


    @Override
    public void onDownloadApkFinish(int responseCode) {
        // A successful download (1) goes back into the install strategy with the same info, which
        // re-enters onInstallApkFinish. Failures end with 201, 202 or 3.
        switch (responseCode) {
            case 1:
                installApkStrategy.installApk(appUpdateInfo, this);
                break;
            case 2:
                AppUpdateCenter.getInstance().finishUpdate(201);
                break;
            case 3:
                AppUpdateCenter.getInstance().finishUpdate(202);
                break;
            default:
                AppUpdateCenter.getInstance().finishUpdate(3);
                break;
        }
    }

    /**
     * 显示更新信息
     * 
     * @param info
     */
    private void showUpdateInfoDialog(AppUpdateInfo info) {
        // Reached only when appController is non-null; a null activity ends the flow with 4.
        Activity activity = appController.getDialogActivity();
        if (activity == null) {
            AppUpdateCenter.getInstance().finishUpdate(4);
        } else {
            // Checks the server's version against the installed app under the configured check
            // type. If it is not newer, the result matches the "no update" path and reports 101.
            if (checkIsNewVersion(info.versionInfo.versionName, info.versionInfo.versionCode)) {
                int response = 0;
                int versionCode = appUpdateInfo.versionInfo.versionCode;
                String versionName = appUpdateInfo.versionInfo.versionName;
                boolean isForce = appUpdateInfo.versionInfo.isForce;
                if (dialogController != null) {
                    // An external dialog controller can take over. Result 0 (also the value when
                    // there is no controller) shows the built-in dialog, 1 starts the download
                    // directly, and any other value ends with 5.
                    response = dialogController.showUpdateDialog(versionCode, versionName, isForce);
                }
                if (response == 0) {
                    // 显示更新dialog
                    //有新更新
                    int updateTitleResouceId = ResourcProxyPri.getIdentifier(context, "string",
                            "sdk_appupdate_update_info_dialog_title");
                    int downloadBtnText = ResourcProxyPri.getIdentifier(context, "string",
                            "sdk_appupdate_dialog_btn_download");
                    int cancelBtnText = ResourcProxyPri.getIdentifier(context, "string", "sdk_appupdate_dialog_btn_cancel");

                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.setMessage(info.versionInfo.description);
                    // The title resource is a format string, filled with the app name taken from
                    // notiRes.
                    builder.setTitle(context.getString(updateTitleResouceId, context.getString(notiRes.getAppNameId())));
                    builder.setPositiveButton(context.getString(downloadBtnText), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Starts the download, whose result returns through
                            // onDownloadApkFinish.
                            downloadApkStrategy.downloadApk(appUpdateInfo, DefaultUpdateStrategy.this);
                        }
                    });
                    // Forced updates get no cancel button, so the only choice on the built-in
                    // dialog is to download.
                    if (!info.versionInfo.isForce) {
                        // 强制更新没有取消按钮
                        builder.setNegativeButton(context.getString(cancelBtnText), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (info.versionInfo.isForce && appController != null) {
                                    AppUpdateCenter.getInstance().finishUpdate(6);
                                    appController.closeApp();
                                } else {
                                    AppUpdateCenter.getInstance().finishUpdate(1);
                                }
                            }
                        });
                    }
                    // Back-button cancellation reports 1, the same code as the cancel button of a
                    // non-forced dialog.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //监听到了返回按钮
                            AppUpdateCenter.getInstance().finishUpdate(1);

                        }
                    });

                    builder.setCancelable(false);
                    // 显示Dialog
                    builder.show();
                } else if (response == 1) {
                    downloadApkStrategy.downloadApk(appUpdateInfo, DefaultUpdateStrategy.this);
                } else if (response == 2) {
                    AppUpdateCenter.getInstance().finishUpdate(5);
                } else {
                    AppUpdateCenter.getInstance().finishUpdate(5);
                }
            } else {
                //无新版本
                if (showToast) {
                    Toast.makeText(context,
                            ResourcProxyPri.getIdentifier(context, "string", "sdk_appupdate_no_update_tip"), Toast.LENGTH_SHORT)
                            .show();
                }

                //使用者操作的通知
                AppUpdateCenter.getInstance().finishUpdate(101);
            }
        }

    }

    /**
     * 判断版本是否是新版本
     * 
     * @param versionName
     * @param versionCode
     */
    private boolean checkIsNewVersion(String versionName, int versionCode) {
        // Example: with type 1 the saved or received versionCode is compared with the installed
        // app, and the name is ignored. With type 2 only the name is compared. With any other type
        // the method returns true, so forced-update retries and the dialog always apply.
        boolean checkNewVer = false;
        switch (updateCheckType) {
            case 1:
                checkNewVer = BaseTool.checkIsNewVersion(context, versionCode);
                break;
            case 2:
                checkNewVer = BaseTool.checkIsNewVersion(context, versionName);
                break;
            default:
                checkNewVer = true;
                break;
        }
        return checkNewVer;
    }

}
