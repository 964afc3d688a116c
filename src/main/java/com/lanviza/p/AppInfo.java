/*
 * Reads facts about the running app from the PackageManager: whether an activity class is
 * declared, the version code and name, and the package name. Failed lookups return fallback values
 * (false, 0 or null) instead of throwing, and both version getters share one package lookup.
 */
package com.lanviza.p;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the app from its package.
 */
public class AppInfo {

    /** Whether the manifest declares that activity. */
    public static boolean hasActivity(Context context, Class<?> activity) {
        // getActivityInfo throws NameNotFoundException when the component is not declared; its
        // result is ignored, because only whether it throws matters.
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns 0 when the package lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Looks up the app's own package with no flags and returns null instead of throwing when the
     * lookup fails.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
}
