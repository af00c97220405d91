/*
 * Entry contract for the host; update mirrors the two flags of IUpdateStrategy.update, and
 * setDebug pairs with isDebug.
 */
package com.baidu.wolf.sdk.pubinter.appupdate;

/**
 * The update center a host app drives: init() once, then update().
 */
public interface CIAppUpdateCenter {

    void init(CIAppUpdateConfiguration config);

    void update(boolean auto, boolean showToast);

    void setDebug(boolean debug);

    boolean isDebug();
}
