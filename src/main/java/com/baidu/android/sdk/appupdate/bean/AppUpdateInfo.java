/*
 * Result of parsing the update JSON: the offered version plus the APK's download address.
 */
package com.baidu.android.sdk.appupdate.bean;

/**
 * The update description served at the update address.
 */
public class AppUpdateInfo {
    public VersionInfo versionInfo;
    public String downloadUrl;
}
