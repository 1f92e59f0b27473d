package com.belvofen.fulcrum.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

/**
 * The per-form value tables: one table per form (see FormSchema), one row per record, keyed by
 * the record's row ID.
 */
public class RecordValues {
    public static final String COLUMN_RECORD_ID = "record_id";

    /**
     * Closes each part of a list or object value on both sides, e.g. choices ["a", "b"] are
     * stored as SEPARATOR a SEPARATOR b SEPARATOR.
     */
    public static final char SEPARATOR = '\u001F';

    private static final String TABLE_PREFIX = "form_";
    private static final String TABLE_SUFFIX = "_values";

    /**
     * For example, form row ID 42 gives form_42_values; callers wrap this name in double quotes
     * when they put it into SQL.
     */
    public static String getTableName(long formRowID) {
        return TABLE_PREFIX + formRowID + TABLE_SUFFIX;
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        // The name is a bound parameter, so any row from sqlite_master means a table with exactly
        // that name exists.
        Cursor cursor = database.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Empties the value tables of every form of the account, deleted forms included.
     */
    public static void deleteForAccount(SQLiteDatabase database, long accountRowId) {
        Cursor forms = database.query("FMForms", new String[] { "_id" }, "account_id = ?",
                new String[] { String.valueOf(accountRowId) }, null, null, null);
        try {
            while (forms.moveToNext()) {
                String tableName = getTableName(forms.getLong(0));
                if (tableExists(database, tableName)) {
                    // A null where clause removes every row but keeps the table and its columns.
                    database.delete("\"" + tableName + "\"", null, null);
                }
            }
        } finally {
            forms.close();
        }
    }

    /**
     * Replaces the record's row in its form's value table, when that table exists. Column "f" +
     * key takes the value under key in the record's form values JSON: numbers and text as they
     * are, lists and objects (choices, links, addresses) as their text parts; a missing or empty
     * value as NULL.
     */
    public static void save(SQLiteDatabase database, long formRowID, long recordRowID, Map<String, Object> formValues) {
        String tableName = getTableName(formRowID);
        if (!tableExists(database, tableName)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECORD_ID, recordRowID);
        // The table's own columns decide what is stored: map keys with no column are dropped, and
        // columns whose key is absent get NULL.
        Cursor cursor = database.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            while (cursor.moveToNext()) {
                String column = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                // Only field columns start with "f", so record_id is skipped here; a column
                // "fab12" reads the map key "ab12".
                if (column.startsWith("f")) {
                    putValue(values, column, formValues != null ? formValues.get(column.substring(1)) : null);
                }
            }
        } finally {
            cursor.close();
        }
        // Deleting and then inserting works as a replace keyed on record_id, so this call leaves
        // one row for the record instead of adding a second.
        database.delete("\"" + tableName + "\"", COLUMN_RECORD_ID + " = ?", new String[] { String.valueOf(recordRowID) });
        database.insert("\"" + tableName + "\"", null, values);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        // Every number, integers included, is stored as a double; 3 becomes 3.0.
        if (value instanceof Number) {
            values.put(column, ((Number) value).doubleValue());
        } else if ((value instanceof String || value instanceof Boolean) && !value.toString().isEmpty()) {
            values.put(column, value.toString());
        } else {
            StringBuilder parts = new StringBuilder();
            appendParts(parts, value);
            // The trailing separator closes the last part; ["a", "b"] builds SEP a SEP b and then
            // gains the final SEP. With no parts at all, the column gets NULL.
            values.put(column, parts.length() > 0 ? parts.append(SEPARATOR).toString() : null);
        }
    }

    /**
     * Recurses depth first: a map contributes its values in the map's iteration order, nested
     * lists are flattened, nulls and empty texts are skipped, and any other object is appended
     * through toString.
     */
    private static void appendParts(StringBuilder parts, Object value) {
        if (value instanceof Map) {
            for (Object part : ((Map<?, ?>) value).values()) {
                appendParts(parts, part);
            }
        } else if (value instanceof List) {
            for (Object part : (List<?>) value) {
                appendParts(parts, part);
            }
        } else if (value != null && !value.toString().isEmpty()) {
            parts.append(SEPARATOR).append(value);
        }
    }
}
