/*
 * Reads the version name of this app's own installed package from PackageManager.
 */
package com.caldatia.compass.travel;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /**
     * 获取应用的版本名，找不到包时返回空字符串
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
