package com.belvofen.fulcrum.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The per-form value tables: one table per form (see FormSchema), one row per record, keyed by
 * the record's row ID.
 */
public class RecordValues {
    public static final String COLUMN_RECORD_ID = "record_id";

    private static final String TABLE_PREFIX = "form_";
    private static final String TABLE_SUFFIX = "_values";

    public static String getTableName(long formRowID) {
        return TABLE_PREFIX + formRowID + TABLE_SUFFIX;
    }

    public static boolean tableExists(SQLiteDatabase database, String tableName) {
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
                    database.delete("\"" + tableName + "\"", null, null);
                }
            }
        } finally {
            forms.close();
        }
    }
}
