/*
 * Reads cursor columns by name, with missing or NULL columns turned into defaults, and reads TEXT
 * values too large for a CursorWindow. queryTableWithLargeColumns projects _id and length(column)
 * instead of the large value. fetchLargeColumn then uses those two for the cursor's current row
 * and rebuilds the text from substr() chunks, one query per chunk. It falls back to its own length
 * query when the cursor lacks the length column.
 */
package com.belvofen.fulcrum.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads cursor columns by name, and reads large TEXT columns that may not fit in a CursorWindow.
 * A large column is never put in a query's projection: the query holds its length instead, and
 * fetchLargeColumn reads the value by _id in substr() chunks.
 */
public class CursorUtils {

    /**
     * Every table read with fetchLargeColumn must have this column, because it is the key for
     * every chunk query.
     */
    private static final String ID_COLUMN = "_id";

    /**
     * Characters per chunk. At up to 4 bytes a character this stays well under the 2 MB window.
     */
    private static final int CHUNK_LENGTH = 256 * 1024;

    /**
     * A missing column or a NULL gives null.
     */
    public static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a missing column instead of throwing; that check comes
        // before isNull.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * A missing column or a NULL gives 0.
     */
    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        // Same rule as getInt: a missing column or a NULL gives 0.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        // A missing column or a NULL gives 0.0.
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    /**
     * Booleans are stored as 1 and 0; a missing column or a NULL gives false.
     */
    public static boolean getBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }

    public static Cursor queryTableWithLargeColumn(SQLiteDatabase database, String table, List<String> columns, String largeColumn,
                                                   String selection, String[] selectionArgs, String orderBy) {
        return queryTableWithLargeColumns(database, table, columns, Collections.singletonList(largeColumn), selection, selectionArgs, orderBy);
    }

    /**
     * Queries the columns plus _id and the length of each large column; read a large column's
     * value with fetchLargeColumn.
     */
    public static Cursor queryTableWithLargeColumns(SQLiteDatabase database, String table, List<String> columns, List<String> largeColumns,
                                                    String selection, String[] selectionArgs, String orderBy) {
        // A copy, so the caller's list is never changed.
        List<String> projection = new ArrayList<>(columns);
        // _id is added only when the caller did not ask for it, so the projection never lists it
        // twice.
        if (!projection.contains(ID_COLUMN)) {
            projection.add(ID_COLUMN);
        }
        for (String largeColumn : largeColumns) {
            // Example: large column "form_values" adds "length(form_values) AS
            // _length_form_values"; the cursor holds that length, never the text itself.
            projection.add("length(" + largeColumn + ") AS " + lengthColumn(largeColumn));
        }
        return database.query(table, projection.toArray(new String[0]), selection, selectionArgs, null, null, orderBy);
    }

    /**
     * Reads the large column of the cursor's current row (found by its _id) in chunks. A NULL
     * value or a missing row gives null.
     */
    public static String fetchLargeColumn(SQLiteDatabase database, String table, Cursor cursor, String column) {
        // Throws when the cursor has no _id column; cursors from queryTableWithLargeColumns always
        // have one.
        String id = cursor.getString(cursor.getColumnIndexOrThrow(ID_COLUMN));

        long length;
        int lengthIndex = cursor.getColumnIndex(lengthColumn(column));
        if (lengthIndex >= 0) {
            // SQLite's length() of NULL is NULL, so a NULL length means the value itself is NULL.
            if (cursor.isNull(lengthIndex)) {
                return null;
            }
            length = cursor.getLong(lengthIndex);
        } else {
            try (Cursor lengthCursor = database.rawQuery("SELECT length(" + column + ") FROM " + table + " WHERE _id = ?", new String[]{id})) {
                if (!lengthCursor.moveToFirst() || lengthCursor.isNull(0)) {
                    return null;
                }
                length = lengthCursor.getLong(0);
            }
        }

        StringBuilder value = new StringBuilder((int) length);
        // substr() counts characters from 1, as length() does.
        for (long start = 1; start <= length; start += CHUNK_LENGTH) {
            String[] args = {String.valueOf(start), String.valueOf(CHUNK_LENGTH), id};
            try (Cursor chunk = database.rawQuery("SELECT substr(" + column + ", ?, ?) FROM " + table + " WHERE _id = ?", args)) {
                // If the row vanishes between chunks, the result is null instead of a partial
                // value.
                if (!chunk.moveToFirst()) {
                    return null;
                }
                value.append(chunk.getString(0));
            }
        }
        return value.toString();
    }

    /**
     * The alias that ties a length column in the projection to its large column; fetchLargeColumn
     * looks it up by the same name.
     */
    private static String lengthColumn(String column) {
        return "_length_" + column;
    }
}
