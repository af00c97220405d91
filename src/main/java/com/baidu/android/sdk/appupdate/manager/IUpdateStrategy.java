/*
 * Contract for one full cycle, taking the same two flags as CIAppUpdateCenter.update.
 */
package com.baidu.android.sdk.appupdate.manager;

/**
 * One update cycle: check, ask, download, install.
 */
public interface IUpdateStrategy {

    void update(boolean auto, boolean showToast);
}
