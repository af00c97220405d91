/*
 * Each call builds a new DefaultGetUpdateInfoStrategy that keeps config by reference, whatever
 * type holds.
 */
package com.baidu.android.sdk.appupdate.strategy.info;

import com.baidu.android.sdk.appupdate.core.AppUpdateConfiguration;

public class GetUpdateInfoStrategyFactory {

    public static IGetUpdateInfoStrategy getUpdateInfoStratage(String type, AppUpdateConfiguration config) {
        return new DefaultGetUpdateInfoStrategy(config);
    }
}
