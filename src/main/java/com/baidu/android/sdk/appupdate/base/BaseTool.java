/*
 * Decides whether a server-offered version is newer than the installed one, reading the running
 * package's PackageInfo on every call; the int overload compares versionCode, the String overload
 * compares versionName part by part.
 */
package com.baidu.android.sdk.appupdate.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Compares a version with the installed package's.
 */
public class BaseTool {

    /**
     * Strictly greater: an equal versionCode does not count as new.
     */
    public static boolean checkIsNewVersion(Context context, int versionCode) {
        return versionCode > getPackageInfo(context).versionCode;
    }

    /**
     * Compares the dot-separated numbers one by one: "2.10" is above "2.9", "2.0.1" above "2.0".
     */
    public static boolean checkIsNewVersion(Context context, String versionName) {
        String[] remote = versionName.split("\\.");
        String[] local = getPackageInfo(context).versionName.split("\\.");
        // Missing parts count as 0, so "2.0" against "2.0.0" is equal and gives false; a
        // non-numeric part such as "1-beta" throws NumberFormatException to the caller.
        for (int i = 0; i < Math.max(remote.length, local.length); i++) {
            int r = i < remote.length ? Integer.parseInt(remote[i]) : 0;
            int l = i < local.length ? Integer.parseInt(local[i]) : 0;
            if (r != l) {
                return r > l;
            }
        }
        return false;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // the running app's own package is always installed
            throw new IllegalStateException(e);
        }
    }
}
