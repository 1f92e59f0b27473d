/*
 * Persists a named classification set for an account as a row in FMClassificationSets, keeping its
 * items as a JSON array in a large text column. Rows are loaded by row id through a static
 * RowCache. Lookups by account and remote id first query for the _id and then go through that
 * cache, so callers share cached instances. Items stay as raw JSON in mItemsJSON until getItems
 * parses them into ClassificationItem trees and keeps the result. truncate deletes an account's
 * sets whose remote ids are absent from a given list.
 */
package com.belvofen.fulcrum.model.field.classification;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.data.RowCache;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassificationSet extends PersistentObject {

    @PersistentObject.QueryField(ClassificationSet.COLUMN_NAME)
    public static final String COLUMN_NAME = "name";
    @PersistentObject.QueryField(ClassificationSet.COLUMN_REMOTE_ID)
    public static final String COLUMN_REMOTE_ID = "remote_id";
    @PersistentObject.QueryField(ClassificationSet.COLUMN_ACCOUNT_ID)
    public static final String COLUMN_ACCOUNT_ID = "account_id";
    @PersistentObject.QueryField(ClassificationSet.COLUMN_DESCRIPTION)
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String TABLE_NAME = "FMClassificationSets";

    /**
     * The items column carries no QueryField annotation; its text is read separately through
     * CursorUtils.queryTableWithLargeColumn and fetchLargeColumn.
     */
    public static final String COLUMN_ITEMS = "items";

    private static final ArrayList<String> QUERY_COLUMNS = buildColumns(ClassificationSet.class);

    private String mRemoteID;
    private long mAccountID;
    private String mName;
    private String mDescription;

    /**
     * The parsed form of mItemsJSON, built on the first getItems call and reset to null whenever
     * setAttributesFromJSON replaces mItemsJSON.
     */
    private ArrayList<ClassificationItem> mItems;
    private ArrayList<Object> mItemsJSON;

    /**
     * Shared cache keyed by row id. create runs on a miss and returns null when no row matches, or
     * when the cursor throws IllegalStateException, which is logged first.
     */
    private static RowCache<ClassificationSet> sRowCache = new RowCache<ClassificationSet>(50) {
        protected ClassificationSet create(Long rowID) {
            FulcrumLogger.log("ClassificationSet", "Row Cache Miss: %d", rowID);
            SQLiteDatabase db = Fulcrum.getDatabase();

            String whereClause = "_id = ?";
            String[] whereArgs = {String.valueOf(rowID)};

            Cursor cursor = CursorUtils.queryTableWithLargeColumn(db, TABLE_NAME, QUERY_COLUMNS, COLUMN_ITEMS, whereClause, whereArgs, null);
            ClassificationSet res = null;
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    // An empty result leaves the cursor after the last row, so res stays null.
                    if (!cursor.isAfterLast()) {
                        res = new ClassificationSet(cursor, db);
                    }
                } catch (IllegalStateException e) {
                    FulcrumLogger.log(e);
                } finally {
                    cursor.close();
                }
            }
            return res;
        }
    };

    /**
     * This method and clearCache both lock the class, so a cache read and evictAll never run at
     * the same time.
     */
    public static synchronized ClassificationSet getClassificationSet(long id) {
        return sRowCache.get(id);
    }

    /**
     * Drops the cached instances so that later lookups reload them from the database.
     */
    public static synchronized void clearCache() {
        sRowCache.evictAll();
    }

    /**
     * Each non-empty criterion adds an AND clause. With a null account and an empty id the where
     * clause is empty and the table's first row, if any, is used. Only the first matching _id is
     * taken, and it is then resolved through the row cache.
     */
    public static ClassificationSet getClassificationSet(Account account, String classificationSetID) {
        SQLiteDatabase db = Fulcrum.getDatabase();
        List<String> params = new ArrayList<>();
        List<String> args = new ArrayList<>();

        if (account != null) {
            params.add(COLUMN_ACCOUNT_ID + " = ?");
            args.add(String.valueOf(account.getRowID()));
        }

        if (!TextUtils.isEmpty(classificationSetID)) {
            params.add(COLUMN_REMOTE_ID + " = ?");
            args.add(classificationSetID);
        }

        String whereClause = TextUtils.join(" AND ", params);
        String[] whereArgs = args.toArray(new String[args.size()]);

        ClassificationSet classificationSet = null;
        Cursor cursor = db.query(TABLE_NAME, new String[]{"_id"}, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                classificationSet = getClassificationSet(cursor.getLong(0));
            }
            cursor.close();
        }

        return classificationSet;
    }

    /**
     * Builds account_id = ? AND remote_id NOT IN ('a', 'b') and deletes the matches, so ids [a, b]
     * for account 7 remove that account's other sets. A null list removes all of the account's
     * sets, and with both arguments null the where clause is empty, so every row is deleted.
     */
    public static void truncate(ArrayList<String> remoteIDs, Account account) {
        SQLiteDatabase db = PersistentStore.getInstance(Fulcrum.getInstance()).getWritableDatabase();

        ArrayList<String> andClauses = new ArrayList<>();
        ArrayList<String> andArgs = new ArrayList<>();

        if (account != null) {
            andClauses.add(COLUMN_ACCOUNT_ID + " = ?");
            andArgs.add(String.valueOf(account.getRowID()));
        }

        if (remoteIDs != null) {
            StringBuilder remoteIDsInClause = new StringBuilder();
            remoteIDsInClause.append(COLUMN_REMOTE_ID + " NOT IN (");
            for (int i = 0; i < remoteIDs.size(); i++) {
                if (i > 0) {
                    remoteIDsInClause.append(", ");
                }
                remoteIDsInClause.append("'");
                // quotes inside an ID are doubled so the literal stays closed
                remoteIDsInClause.append(String.valueOf(remoteIDs.get(i)).replace("'", "''"));
                remoteIDsInClause.append("'");
            }
            remoteIDsInClause.append(")");
            andClauses.add(remoteIDsInClause.toString());
        }

        // The remote ids are written into the SQL text, so only the account id goes into
        // whereArgs.
        String whereClause = TextUtils.join(" AND ", andClauses);
        String[] whereArgs = andArgs.toArray(new String[andArgs.size()]);
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    public static final Parcelable.Creator<ClassificationSet> CREATOR = new Parcelable.Creator<ClassificationSet>() {
        public ClassificationSet createFromParcel(Parcel in) {
            return new ClassificationSet(in);
        }

        public ClassificationSet[] newArray(int size) {
            return new ClassificationSet[size];
        }
    };

    public ClassificationSet(Map jsonObject) {
        setAttributesFromJSON(jsonObject);
    }

    /**
     * Expects a cursor positioned on a row that holds the query columns. The items JSON is fetched
     * separately, and a read failure is rethrown as a RuntimeException.
     */
    public ClassificationSet(Cursor cursor, SQLiteDatabase db) {
        super(cursor);

        this.mRemoteID = cursor.getString(cursor.getColumnIndex(COLUMN_REMOTE_ID));
        this.mAccountID = cursor.getLong(cursor.getColumnIndex(COLUMN_ACCOUNT_ID));
        this.mName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        this.mDescription = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION));
        try {
            String itemsJSON = CursorUtils.fetchLargeColumn(db, TABLE_NAME, cursor, COLUMN_ITEMS);
            this.mItemsJSON = JSONUtils.arrayFromJSON(itemsJSON);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private ClassificationSet(Parcel in) {
        super(in);

        this.mRemoteID = in.readString();
        this.mAccountID = in.readLong();
        this.mName = in.readString();
        this.mDescription = in.readString();

        // The int flag written by writeToParcel says whether an items list follows; without one,
        // mItemsJSON stays null rather than empty.
        boolean includesItems = in.readInt() == 1;
        if (includesItems) {
            mItemsJSON = new ArrayList<>();
            in.readList(mItemsJSON, null);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(getRemoteID());
        out.writeLong(mAccountID);
        out.writeString(getName());
        out.writeString(getDescription());

        // Only the raw JSON list is written, and the parsed mItems are rebuilt lazily after
        // unparceling.
        if (mItemsJSON != null) {
            out.writeInt(1);
            out.writeList(mItemsJSON);
        } else {
            out.writeInt(0);
        }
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
     * Parses each map entry of mItemsJSON into a root item and keeps the list; non-map entries are
     * skipped, and a null mItemsJSON gives an empty cached list. The cached list itself is
     * returned.
     */
    public ArrayList<ClassificationItem> getItems() {
        if (mItems != null) {
            return mItems;
        }

        mItems = new ArrayList<>();
        if (mItemsJSON != null) {
            for (int i = 0; i < mItemsJSON.size(); i++) {
                HashMap obj = JSONUtils.getHashMap(mItemsJSON, i);
                if (obj != null) {
                    mItems.add(new ClassificationItem(null, obj));
                }
            }
        }

        return mItems;
    }

    public void setAttributesFromJSON(Map jsonObject) {
        // The account id is not read from the JSON; only setAccount changes it, and it stays 0 for
        // sets built from a map.
        mRemoteID = JSONUtils.getString(jsonObject, "id");
        mName = JSONUtils.getString(jsonObject, "name");
        mDescription = JSONUtils.getString(jsonObject, "description");
        mItemsJSON = JSONUtils.getArrayList(jsonObject, "items");
        mItems = null;
    }

    public void setAccount(Account account) {
        if (account == null) {
            this.mAccountID = 0;
        } else {
            this.mAccountID = account.getRowID();
        }
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();
        cv.put(COLUMN_REMOTE_ID, getRemoteID());
        cv.put(COLUMN_ACCOUNT_ID, mAccountID);
        cv.put(COLUMN_NAME, getName());
        cv.put(COLUMN_DESCRIPTION, getDescription());
        // Items are saved from the raw JSON list, so the parsed mItems are never written back.
        cv.put(COLUMN_ITEMS, JSONUtils.toJSONString(mItemsJSON));
        return cv;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
