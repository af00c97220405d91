/*
 * Filled by DefaultGetUpdateInfoStrategy.parse; isForce and description fall back to false and
 * empty when the JSON omits them.
 */
package com.baidu.android.sdk.appupdate.bean;

/**
 * The newest version the server offers.
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    public boolean isForce;
    public String description;
}
