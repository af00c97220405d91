/*
 * Host hook that receives the offered version before any dialog; its return value picks the path.
 */
package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * Lets the host app decide on a new version: 0 shows the built-in dialog, 1 downloads without
 * asking, any other value ends the update.
 */
public interface IDialogController {

    int showUpdateDialog(int versionCode, String versionName, boolean isForce);
}
