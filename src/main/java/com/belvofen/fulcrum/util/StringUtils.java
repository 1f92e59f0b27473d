package com.belvofen.fulcrum.util;

import android.content.res.Resources;

public class StringUtils {

    /**
     * Adds a left-to-right mark to the start of the string
     */
    public static String prependRightToLeft(String s) {
        final String RIGHT_TO_LEFT_CHAR = "\u200E";

        return RIGHT_TO_LEFT_CHAR + s;
    }

    public static String correctRightToLeft(Resources res, String title) {
        // The mark is added only when the device layout is right-to-left.
        if (DeviceInfo.isRightToLeft(res)) {
            return StringUtils.prependRightToLeft(title);
        }

        return title;
    }
}
