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
    public void emptyDeletesTheFilesOfDeletedAttachments() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = Fulcrum.getDatabase();
        File file = new File(context.getFilesDir(), "photo.jpg");
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put("path_one", file.getPath());
        long rowID = db.insert("attachments", null, values);
        db.delete("attachments", "_id = ?", new String[] { String.valueOf(rowID) });

        TrashCan.empty(context);

        assertFalse(file.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, TrashCan.TABLE_NAME));
    }
}
