package com.obroro.xiaoyi.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VerUtil {

    /**
     * The app's version name, null if the package cannot be read.
     */
    public static String getVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
