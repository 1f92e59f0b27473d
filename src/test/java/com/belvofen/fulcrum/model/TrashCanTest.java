/*
 * Checks the cleanup path for attachment files, run against the app's own database from
 * Fulcrum.getDatabase under Robolectric. Deleting a record row must remove that record's
 * attachment rows. TrashCan.empty must then delete the attachment's file from disk and leave its
 * own table with no rows.
 */
package com.belvofen.fulcrum.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belvofen.fulcrum.app.Fulcrum;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrashCanTest {
    @Test
    public void emptyDeletesTheFilesOfADeletedRecordsAttachments() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = Fulcrum.getDatabase();
        File file = new File(context.getFilesDir(), "photo.jpg");
        // The file must exist first, so that the final assertFalse shows empty removed it and not
        // that it was never there.
        file.createNewFile();
        ContentValues record = new ContentValues();
        record.put("unique_id", "record-1");
        // The attachment links to the record by the unique_id text, not by this row id; the row id
        // serves only to delete the record below.
        long recordRowID = db.insert("FMRecords", null, record);
        ContentValues values = new ContentValues();
        values.put("path_one", file.getPath());
        values.put("record_id", "record-1");
        db.insert("attachments", null, values);

        // Deleting the record deletes its attachment rows, which queue their files.
        db.delete("FMRecords", "_id = ?", new String[] { String.valueOf(recordRowID) });
        // Zero rows here shows the attachment rows went with the record, so nothing but the trash
        // table can still point at the file.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "attachments", "record_id = ?", new String[] { "record-1" }));

        TrashCan.empty(context);

        assertFalse(file.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, TrashCan.TABLE_NAME));
    }
}
