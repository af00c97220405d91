package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * What a host app hands to CIAppUpdateCenter.init().
 */
public interface CIAppUpdateConfiguration {
}
