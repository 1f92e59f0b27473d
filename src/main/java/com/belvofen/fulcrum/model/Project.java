/*
 * Maps server project JSON and FMProjects rows to Project objects and back. A project comes from
 * server JSON (then needs setAccount before saving through PersistentObject), from a cursor row,
 * or from a parcel, and getContentValues supplies the columns PersistentObject writes. Every
 * lookup is scoped to one account's row ID. truncate stamps deleted_at on the rows whose remote
 * IDs are absent from a given list instead of removing them, and clearDeletedAt followed by a save
 * makes such a row live again.
 */
package com.belvofen.fulcrum.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A row of FMProjects: a project of an account, identified by its remote ID. Projects gone from
 * the server are soft-deleted (deleted_at set) so records keep pointing at their row.
 */
public class Project extends PersistentObject {
    public static final String TABLE_NAME = "FMProjects";

    public static final String COLUMN_ACCOUNT_ID = "account_id";
    public static final String COLUMN_REMOTE_ID = "remote_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_DELETED_AT = "deleted_at";

    /**
     * Rebuilds a Project from a parcel written by writeToParcel; the private Parcel constructor
     * reads the fields in the same order.
     */
    public static final Parcelable.Creator<Project> CREATOR = new Parcelable.Creator<Project>() {
        public Project createFromParcel(Parcel source) { return new Project(source); }
        public Project[] newArray(int size) { return new Project[size]; }
    };

    /**
     * Row ID of the owning account; stays 0 on a project built from JSON until setAccount is
     * called.
     */
    private long mAccountID;
    private String mRemoteID;
    private String mName;
    private String mDescription;
    /**
     * Epoch milliseconds of the soft delete, or null while the project is live; the lookups that
     * skip deleted projects test this column for NULL.
     */
    private Long mDeletedAt;

    /**
     * Built from server JSON, where the remote ID is read from "id". Not saved.
     */
    public Project(Map json) {
        // Only remote ID, name and description are set here, so the account ID stays 0 and
        // deleted_at stays null until setAccount is called.
        setAttributesFromJSON(json);
    }

    public Project(Cursor cursor) {
        super(cursor);
        mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
        mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
        mName = CursorUtils.getString(cursor, COLUMN_NAME);
        mDescription = CursorUtils.getString(cursor, COLUMN_DESCRIPTION);
        // Read by index and checked with isNull because Cursor.getLong returns 0 for a NULL
        // column, which would turn a live project into one deleted at epoch 0; the cursor must
        // include deleted_at.
        int deletedAtIndex = cursor.getColumnIndex(COLUMN_DELETED_AT);
        mDeletedAt = cursor.isNull(deletedAtIndex) ? null : cursor.getLong(deletedAtIndex);
    }

    private Project(Parcel source) {
        super(source);
        // Must read in exactly the order writeToParcel writes, after the superclass fields.
        mAccountID = source.readLong();
        mRemoteID = source.readString();
        mName = source.readString();
        mDescription = source.readString();
        // readValue pairs with writeValue so a null deletion time survives the round trip instead
        // of becoming 0.
        mDeletedAt = (Long) source.readValue(Long.class.getClassLoader());
    }

    /**
     * Finds the account's project with this remote ID, soft-deleted ones included. A null
     * database means the app's database. Returns null when nothing matches.
     */
    public static Project find(SQLiteDatabase database, String remoteID, Account account) {
        return findOne(database, remoteID, account, false);
    }

    /**
     * Like find, but only among the projects not deleted.
     */
    public static Project findByRemoteID(Account account, String remoteID) {
        return findOne(null, remoteID, account, true);
    }

    /**
     * The account's projects that are not deleted, ordered by name.
     */
    public static List<Project> getProjects(Account account) {
        ArrayList<Project> projects = new ArrayList<>();
        // A null account yields an empty list without touching the database.
        if (account == null) {
            return projects;
        }

        // The account row ID is bound as an argument; NOCASE makes "alpha" sort before "Beta",
        // which plain binary order would reverse.
        Cursor cursor = Fulcrum.getDatabase().query(TABLE_NAME, null,
                COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_DELETED_AT + " IS NULL",
                new String[] { String.valueOf(account.getRowID()) }, null, null, COLUMN_NAME + " COLLATE NOCASE ASC");
        while (cursor.moveToNext()) {
            projects.add(new Project(cursor));
        }
        cursor.close();
        return projects;
    }

    /**
     * Soft-deletes the account's projects whose remote ID is not in remoteIDs. An empty list marks
     * every project of the account; projects already deleted keep their first deletion time.
     */
    public static void truncate(ArrayList<String> remoteIDs, Account account) {
        // where and whereArgs are built in step: each condition adds as many arguments as it has
        // placeholders, in the same order, so the bound values line up. The live-rows condition
        // comes first so an earlier deleted_at is never overwritten by the current time.
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();

        where.add(COLUMN_DELETED_AT + " IS NULL");
        // Without an account this condition is left out and the update spans the projects of every
        // account.
        if (account != null) {
            where.add(COLUMN_ACCOUNT_ID + " = ?");
            whereArgs.add(String.valueOf(account.getRowID()));
        }
        // For remoteIDs ["a", "b"] this gives remote_id NOT IN (?, ?) with arguments
        // [accountRowID, "a", "b"]; a null list behaves like an empty one and adds no condition.
        if (remoteIDs != null && !remoteIDs.isEmpty()) {
            where.add(COLUMN_REMOTE_ID + " NOT IN (" + TextUtils.join(", ", Collections.nCopies(remoteIDs.size(), "?")) + ")");
            whereArgs.addAll(remoteIDs);
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_DELETED_AT, System.currentTimeMillis());
        Fulcrum.getDatabase().update(TABLE_NAME, values, TextUtils.join(" AND ", where), whereArgs.toArray(new String[0]));
    }

    /**
     * Shared by find and findByRemoteID; excludeDeleted adds the deleted_at IS NULL test, and the
     * "1" limit returns at most one row even if a remote ID repeats within an account.
     */
    private static Project findOne(SQLiteDatabase database, String remoteID, Account account, boolean excludeDeleted) {
        // Returns null before any query for a missing account or a null or empty remote ID.
        if (account == null || TextUtils.isEmpty(remoteID)) {
            return null;
        }
        if (database == null) {
            database = Fulcrum.getDatabase();
        }

        String where = COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_REMOTE_ID + " = ?";
        if (excludeDeleted) {
            where += " AND " + COLUMN_DELETED_AT + " IS NULL";
        }

        Cursor cursor = database.query(TABLE_NAME, null, where,
                new String[] { String.valueOf(account.getRowID()), remoteID }, null, null, null, "1");
        Project project = cursor.moveToFirst() ? new Project(cursor) : null;
        cursor.close();
        return project;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first, matching the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(mAccountID);
        dest.writeString(mRemoteID);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeValue(mDeletedAt);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues() {
        // Starts from the superclass values and adds this table's columns.
        ContentValues values = super.getContentValues();
        values.put(COLUMN_ACCOUNT_ID, mAccountID);
        values.put(COLUMN_REMOTE_ID, mRemoteID);
        values.put(COLUMN_NAME, mName);
        values.put(COLUMN_DESCRIPTION, mDescription);
        // A null mDeletedAt writes NULL, so clearDeletedAt followed by a save makes a soft-deleted
        // project live again.
        values.put(COLUMN_DELETED_AT, mDeletedAt);
        return values;
    }

    /**
     * Overwrites only the three server attributes and leaves the account and deletion time as they
     * are, so an existing row can be refreshed from JSON and saved.
     */
    public void setAttributesFromJSON(Map json) {
        mRemoteID = JSONUtils.getString(json, "id");
        mName = JSONUtils.getString(json, "name");
        mDescription = JSONUtils.getString(json, "description");
    }

    public void setAccount(Account account) {
        // account must not be null; only its row ID is kept.
        mAccountID = account.getRowID();
    }

    public void clearDeletedAt() {
        mDeletedAt = null;
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Shown as the item text by list adapters that render items with toString.
     */
    @Override
    public String toString() {
        return mName;
    }
}
