/*
 * Host callbacks; getDialogActivity supplies the Activity that DialogBuilder needs.
 */
package com.baidu.wolf.sdk.pubinter.appupdate;

import android.app.Activity;

/**
 * The host app's side: the activity that shows the update dialog, and closing the app.
 */
public interface IAppController {

    Activity getDialogActivity();

    void closeApp();
}
