/*
 * Supplies the theme id that DialogBuilder passes to the Dialog constructor.
 */
package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * The theme the update dialog is created with.
 */
public interface IDialogStyleProvider {

    int getDialogThemeId();
}
