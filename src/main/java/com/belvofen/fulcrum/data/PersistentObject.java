/*
 * Base for database-backed model objects identified by a row id, which is read from a cursor's _id
 * column and carried through parcels. Subclasses supply the table name and column values; save
 * inserts while the id is not positive and stores the returned id, and otherwise updates by id.
 * The QueryField annotation marks public fields whose values buildColumns collects as a column
 * list. Any method given a null database falls back to the application's shared database.
 */
package com.belvofen.fulcrum.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.app.Fulcrum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class PersistentObject implements Parcelable {
    @QueryField("_id")
    public static final String COLUMN_ROW_ID = "_id";

    private static final String ID_EQUALS = "_id = ?";

    private long mRowID;

    public PersistentObject() {}

    public PersistentObject(Cursor cursor) {
        // A null cursor leaves the id at 0, so the object counts as unsaved; a cursor without an
        // _id column throws.
        if (cursor != null)
            mRowID = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ROW_ID));
    }

    /**
     * This reads the single long written by writeToParcel, so a subclass that adds fields must
     * read them after this in the same order it writes them.
     */
    protected PersistentObject(Parcel source) {
        mRowID = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mRowID);
    }

    public long getRowID() {
        return mRowID;
    }

    public boolean isPersisted() {
        // SQLite row ids start at 1 and insert returns -1 on failure, so a failed insert leaves
        // the object unpersisted.
        return mRowID > 0;
    }

    public boolean save() {
        return save(null);
    }

    public void delete() {
        delete(null);
    }

    public void delete(SQLiteDatabase database) {
        delete(database, null);
    }

    public void resetRowID() {
        // After a reset, the next save inserts a new row instead of updating the old one.
        mRowID = 0;
    }

    protected static ArrayList<String> buildColumns(Class clazz) {
        // getFields returns only public fields, inherited ones included, so COLUMN_ROW_ID is
        // always collected, in no guaranteed order.
        Field[] fields = clazz.getFields();

        ArrayList<String> columns = new ArrayList<String>();

        for (Field field : fields) {
            if (field.isAnnotationPresent(QueryField.class)) {
                QueryField query = field.getAnnotation(QueryField.class);
                String column = query.value();

                columns.add(column);
            }
        }

        return columns;
    }

    protected abstract String getTableName();

    protected ContentValues getContentValues() {
        return new ContentValues();
    }

    public boolean save(SQLiteDatabase database) {
        if (database == null) {
            database = Fulcrum.getDatabase();
        }

        String tableName = getTableName();

        ContentValues values = getContentValues();

        if(!isPersisted()) {
            // A failed insert stores -1, so the result is false and a later save tries to insert
            // again.
            mRowID = database.insert(tableName, null, values);

            return isPersisted();
        } else {
            // The result is true only if at least one row matched the id and was updated.
            return database.update(tableName, values, ID_EQUALS, new String[]{ String.valueOf(mRowID) }) > 0;
        }
    }

    protected boolean saveColumns(ContentValues values) {
        return saveColumns(null, values);
    }

    protected boolean saveColumns(SQLiteDatabase database, ContentValues values) {
        if (database == null) {
            database = Fulcrum.getDatabase();
        }

        String tableName = getTableName();

        if(!isPersisted()) {
            // On insert, the given values override the full defaults so the new row is complete;
            // on update, only the given columns change.
            ContentValues defaults = getContentValues();

            defaults.putAll(values);

            mRowID = database.insert(tableName, null, defaults);

            return isPersisted();
        } else {
            return database.update(tableName, values, ID_EQUALS, new String[]{ String.valueOf(mRowID) }) > 0;
        }
    }

    protected void delete(SQLiteDatabase database, Bundle arguments) {
        // An object that was never saved has no row, so nothing is deleted.
        if (!isPersisted()) {
            return;
        }

        if (database == null) {
            database = Fulcrum.getDatabase();
        }

        String tableName = getTableName();

        database.delete(tableName, ID_EQUALS, new String[] { String.valueOf(mRowID) });
    }

    /**
     * Runtime retention is needed so buildColumns can read the annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface QueryField {
        String value();
    }
}
