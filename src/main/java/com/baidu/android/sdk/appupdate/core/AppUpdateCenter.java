/*
 * Keeps one shared update coordinator for the process. init stores the configuration and passes
 * its dialog style provider to DialogBuilder. update builds a fresh strategy and runs it, or,
 * while one is already running, shows a busy toast at most once per five seconds. Strategies call
 * startUpdate and finishUpdate to set and clear the busy flag, and finishUpdate also forwards the
 * result code to the configured listener. init must come first: update does nothing without a
 * config, while finishUpdate and getUpdteApk read config directly.
 */
package com.baidu.android.sdk.appupdate.core;

import android.widget.Toast;

import com.baidu.android.sdk.appupdate.base.DialogBuilder;
import com.baidu.android.sdk.appupdate.bean.AppUpdateInfo;
import com.baidu.android.sdk.appupdate.manager.IUpdateStrategy;
import com.baidu.android.sdk.appupdate.manager.UpdateStrategyFactory;
import com.baidu.wolf.sdk.pri.common.repository.ResourcProxyPri;
import com.baidu.wolf.sdk.pubinter.appupdate.CIAppUpdateCenter;
import com.baidu.wolf.sdk.pubinter.appupdate.CIAppUpdateConfiguration;

import java.io.File;

public class AppUpdateCenter implements CIAppUpdateCenter {

    private static AppUpdateCenter instance = new AppUpdateCenter();
    /**检查更新的最近时间*/
    private long recentCheckTime;
    private boolean isUpdating;
    private AppUpdateConfiguration config;
    private boolean debug;


    public static AppUpdateCenter getInstance() {
        if (instance == null) {
            instance = new AppUpdateCenter();
        }
        return instance;
    }

    @Override
    public void init(CIAppUpdateConfiguration config) {
        // The cast requires the concrete AppUpdateConfiguration type; any other implementation
        // throws ClassCastException here.
        this.config = (AppUpdateConfiguration) config;
        DialogBuilder.setDialogStyleProvider(this.config.dialogStyleProvider);
    }

    @Override
    public void update(boolean auto, boolean showToast) {
        if (config != null) {
            if (isUpdating) {
                // Throttles the busy tip. With the last tip at t=10000 ms, a call at t=12000 is
                // silent, while one at t=15000 may show the toast and moves the mark to 15000,
                // whether or not the toast was shown.
                if ((System.currentTimeMillis() - recentCheckTime) < 5000) {
                    //is updating
                } else {
                    if (showToast) {
                        Toast.makeText(config.context, ResourcProxyPri
                                .getIdentifier(config.context, "string", "sdk_appupdate_is_updating_tip"),
                                Toast.LENGTH_SHORT).show();
                    }
                    recentCheckTime = System.currentTimeMillis();
                }
            } else {
                // Writes showToast into the shared config before the strategy is built from it, so
                // the strategy sees this call's choice.
                config.showToast = showToast;
                IUpdateStrategy updateStratage = UpdateStrategyFactory.getUpdateStratage("", config);
                updateStratage.update(auto, showToast);
            }
        }
    }

    /**
     * 通知更新开始<br>
     * 避免重复操作
     */
    public void startUpdate() {
        isUpdating = true;
    }

    /**
     * 通知更新结束
     */
    public void finishUpdate(int responseCode) {
        // Needs init to have run; config is dereferenced without a null check. The busy flag is
        // cleared only after the listener returns.
        if (config.listener != null) {
            config.listener.onUpdateComplete(responseCode);
        }
        isUpdating = false;
    }

    public boolean isUpdating() {

        return isUpdating;
    }



    private AppUpdateCenter() {

    }

    @Override
    public void setDebug(boolean debug) {

        this.debug = debug;
    }

    @Override
    public boolean isDebug() {

        return debug;
    }

    /**
     * 获取本地apk文件路径
     */
    public File getUpdteApk(AppUpdateInfo aui) {
        // Plain string concatenation, so apkFileDir must end with a separator. For example,
        // "/cache/" plus versionName "2.1" gives "/cache/2.1.apk".
        return new File(config.apkFileDir + aui.versionInfo.versionName + ".apk");
    }

}
