/*
 * Removes queued files from disk. Each row of the trash can table is read in ID order, its file is
 * deleted, and only then is the row removed. The method is synchronized on the class, so two
 * callers never walk the queue at the same time. Each call opens the shared writable database.
 */
package com.belvofen.fulcrum.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.io.File;

/**
 * Files left behind by deleted rows. The delete triggers queue their paths in the trash can
 * table; empty removes those files and then their rows.
 */
public class TrashCan {
    public static final String TABLE_NAME = "trash_can";
    public static final String COLUMN_PATH = "path";

    private static final String DEBUG_TAG = "TrashCan";

    /**
     * A path whose file is gone, or never existed, leaves the queue. A file that cannot be deleted
     * keeps its row, so the next call tries again.
     */
    public static synchronized void empty(Context context) {
        SQLiteDatabase database = PersistentStore.getInstance(context).getWritableDatabase();

        // Ordering by _id ascending handles the oldest queued paths first; only the ID and the
        // path are read.
        Cursor cursor = database.query(TABLE_NAME, new String[] { "_id", COLUMN_PATH }, null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // A null path names no file, so its row is simply dropped.
                File file = path != null ? new File(path) : null;

                // Short-circuit order: delete is tried only when the file exists, and a missing
                // file counts as done.
                if (file == null || !file.exists() || file.delete()) {
                    database.delete(TABLE_NAME, "_id = ?", new String[] { String.valueOf(cursor.getLong(0)) });
                } else {
                    FulcrumLogger.log(DEBUG_TAG, "Could not delete %s", path);
                }
            }
        } finally {
            cursor.close();
        }
    }
}
