/*
 * Counts table rows, optionally filtered by a WHERE selection with bound arguments.
 */
package com.belvofen.fulcrum.util;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class SQLiteUtils {

    /**
     * Counts the rows of the table that match the selection (all rows when it is null).
     */
    public static long getCount(SQLiteDatabase database, String table, String selection, String[] selectionArgs) {
        // The selection is given without the WHERE keyword, and each "?" in it is bound from
        // selectionArgs in order.
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }
}
