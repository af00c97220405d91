package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * Resources of the host app.
 */
public interface INotificationRes {

    /** string resource id of the app's name */
    int getAppNameId();
}
