/*
 * Each call builds a new DefaultUpdateStrategy around config, whatever type holds.
 */
package com.baidu.android.sdk.appupdate.manager;

import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

public class UpdateStrategyFactory {

    public static IUpdateStrategy getUpdateStratage(String type, AppUpdateConfiguration config) {
        return new DefaultUpdateStrategy(config);
    }
}
