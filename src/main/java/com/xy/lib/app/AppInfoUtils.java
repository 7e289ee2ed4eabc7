package com.xy.lib.app;

import android.content.pm.PackageManager;

import com.xy.lib.ltLibrary;

public class AppInfoUtils {

    /**
     * The versionName of this app, "" when the package manager does not know it.
     */
    public static String getAppVersionName() {
        try {
            return ltLibrary.context.getPackageManager()
                    .getPackageInfo(ltLibrary.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
