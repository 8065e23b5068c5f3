/*
 * Reads this app's versionName from the package manager and gives an empty string if the package
 * cannot be found.
 */
package com.android.gfyl.gateway.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DevicesUtils {

    /**
     * 本应用的版本名称
     */
    public static String getSoftwareVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
