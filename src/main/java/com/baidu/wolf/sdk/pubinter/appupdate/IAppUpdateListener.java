/*
 * Single callback taking one integer outcome per finished cycle.
 */
package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * Told the result code when an update cycle ends.
 */
public interface IAppUpdateListener {

    void onUpdateComplete(int responseCode);
}
