/*
 * Reads the installed package's version name and code through PackageManager and formats them for
 * display and as a User-Agent string. Each getter queries the package info again, and a failure
 * gives null or 0 rather than throwing.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class ApplicationUtils {

    /**
     * The installed package's info, or null when it cannot be read.
     */
    public static PackageInfo getFulcrumPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which is where the version fields come
            // from.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FulcrumLogger.log(e);
            return null;
        }
    }

    /**
     * The version name, or null when unknown.
     */
    public static String getVersion(Context context) {
        PackageInfo info = getFulcrumPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    /**
     * The version code, or 0 when unknown.
     */
    public static int getBuildNumber(Context context) {
        PackageInfo info = getFulcrumPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * For example "2.4.1 (241)".
     */
    public static String getFormattedVersionString(Context context) {
        // %s prints a null version as "null", so an unreadable package gives "null (0)".
        return String.format(Locale.US, "%s (%d)", getVersion(context), getBuildNumber(context));
    }

    /**
     * For example "com.example.app/2.4.1 (241; Android 14; Google Pixel 8)".
     */
    public static String getUserAgentString(Context context) {
        // Locale.US keeps the build number in ASCII digits whatever the device locale is; the
        // Android release, maker and model come from the running device.
        return String.format(Locale.US, "%s/%s (%d; Android %s; %s %s)", context.getPackageName(), getVersion(context),
                getBuildNumber(context), Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }
}
