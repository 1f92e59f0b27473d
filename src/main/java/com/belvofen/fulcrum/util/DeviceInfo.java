/*
 * Answers questions about the device, its OS release, its screen and its layout direction from
 * Build, Settings.Secure, a Resources configuration or a Display. Every method is static, keeps no
 * state and can be called in any order.
 */
package com.belvofen.fulcrum.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import java.util.Locale;

public class DeviceInfo {

    /**
     * Compared with the configuration's smallest width, which does not change with rotation. A
     * phone reporting 411 dp is never a tablet, and a 600 dp device always is.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * The Android ID, which stays the same for this app on this device and user.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMarshmallow() {
        // True on that release and on any later one; isOreo works the same way.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isTablet(Resources resources) {
        return resources.getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    /**
     * The long side of the display over the short side, so 16:9 gives about 1.78 in either
     * orientation.
     */
    public static double getAspectRatio(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the full display size in pixels, without subtracting system
        // decorations.
        display.getRealMetrics(metrics);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A 1080 by 2400 screen gives 2400 / 1080, about 2.22. A zero short side returns 0 instead
        // of dividing by zero.
        return shortSide > 0 ? (double) longSide / shortSide : 0;
    }

    /**
     * Whether the default locale's language is written right to left.
     */
    public static boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the layout of the given resources runs right to left.
     */
    public static boolean isRightToLeft(Resources resources) {
        // Unlike the overload above, this reads the given configuration rather than the default
        // locale, so the two can disagree when the resources carry another locale.
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
