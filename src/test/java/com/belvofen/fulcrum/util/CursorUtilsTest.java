/*
 * Checks that CursorUtils can read a text column too large for one cursor window.
 * queryTableWithLargeColumns selects the ordinary columns directly along with the large columns,
 * and fetchLargeColumn then returns a large value whole. A NULL large column gives null.
 */
package com.belvofen.fulcrum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CursorUtilsTest {

    @Test
    public void largeColumnsAreReadWholeBeyondTheCursorWindow() {
        // create(null) gives an in-memory database, so the test needs no file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE FMForms (_id INTEGER PRIMARY KEY, name TEXT, elements TEXT, script TEXT)");
        // 1.2 million two-byte characters: more than a 2 MB window and several chunks.
        char[] chars = new char[1_200_000];
        Arrays.fill(chars, '\u00e9');
        // A different last character makes a truncated or badly joined read fail the equality
        // check.
        chars[chars.length - 1] = 'z';
        String elements = new String(chars);
        // script is left NULL to cover the null case.
        db.execSQL("INSERT INTO FMForms (name, elements, script) VALUES (?, ?, NULL)", new Object[]{"Trees", elements});

        // name is read as an ordinary column, and elements and script as large ones, for the row
        // whose name is Trees.
        Cursor cursor = CursorUtils.queryTableWithLargeColumns(db, "FMForms", Collections.singletonList("name"),
                Arrays.asList("elements", "script"), "name = ?", new String[]{"Trees"}, null);
        cursor.moveToFirst();

        assertEquals("Trees", CursorUtils.getString(cursor, "name"));
        // The database and table are passed so that the value can be read in pieces apart from
        // this cursor's window.
        assertEquals(elements, CursorUtils.fetchLargeColumn(db, "FMForms", cursor, "elements"));
        assertNull(CursorUtils.fetchLargeColumn(db, "FMForms", cursor, "script"));
        cursor.close();

        // A cursor without the length column still reads the value by _id.
        Cursor plain = db.rawQuery("SELECT _id FROM FMForms", null);
        plain.moveToFirst();
        assertEquals(elements, CursorUtils.fetchLargeColumn(db, "FMForms", plain, "elements"));
        plain.close();
    }
}
