/*
 * Writes a nullable Date to a Parcel and reads it back. readDate must be called at the same
 * position where writeDate wrote, since the two share a layout: an int flag, then the millisecond
 * time only when the flag is 1.
 */
package com.belvofen.fulcrum.util;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {

    /**
     * Writes a flag and the time, so a null date reads back as null.
     */
    public static void writeDate(Parcel dest, Date date) {
        dest.writeInt(date != null ? 1 : 0);
        if (date != null) {
            dest.writeLong(date.getTime());
        }
    }

    public static Date readDate(Parcel in) {
        // The long is read only after a non-zero flag, matching writeDate; reading out of order
        // would shift every later field in the parcel.
        return in.readInt() != 0 ? new Date(in.readLong()) : null;
    }
}
