/*
 * Stores shared choice lists in the FMChoiceLists table and loads them back. Rows are fetched by
 * row ID through a 50-entry RowCache whose miss handler reads the row, including the large
 * "choices" column. Lookups by account and remote ID first query only the _id and then go through
 * that cache. Choices are kept as the raw JSON list and turned into ChoiceItems on the first
 * getChoices call. truncate deletes lists that are no longer listed, getContentValues feeds
 * persistence, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belvofen.fulcrum.model.field.choice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.data.RowCache;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoiceList
        extends PersistentObject {
    @PersistentObject.QueryField("description")
    public static final String COLUMN_DESCRIPTION = "description";
    @PersistentObject.QueryField("name")
    public static final String COLUMN_NAME = "name";
    @PersistentObject.QueryField("remote_id")
    public static final String COLUMN_REMOTE_ID = "remote_id";
    @PersistentObject.QueryField("account_id")
    public static final String COLUMN_ACCOUNT_ID = "account_id";

    /**
     * Read through CursorUtils' large-column helpers rather than as an ordinary query column.
     */
    public static final String COLUMN_CHOICES = "choices";
    private long mAccountID;
    private ArrayList<ChoiceItem> mChoices;
    private List<Object> mChoicesJSON;
    private String mDescription;
    private String mName;
    private String mRemoteID;
    public static final String TABLE_NAME = "FMChoiceLists";
    private static final ArrayList<String> QUERY_COLUMNS = buildColumns(ChoiceList.class);
    /**
     * Holds up to 50 lists keyed by row ID; create runs on a miss and returns null when no row has
     * that ID.
     */
    private static RowCache<ChoiceList> sRowCache = new RowCache<ChoiceList>(50) {
        protected ChoiceList create(Long rowID) {
            FulcrumLogger.log("ChoiceList", "Row Cache Miss: %d", new Object[]{rowID});
            SQLiteDatabase db = Fulcrum.getDatabase();
            ChoiceList choiceList = null;
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(rowID);
            // The choices column is passed apart from the other columns, and the cursor
            // constructor reads it back with fetchLargeColumn.
            Cursor cursor = CursorUtils.queryTableWithLargeColumn(db, "FMChoiceLists", ChoiceList.QUERY_COLUMNS, "choices", "_id = ?", whereArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    choiceList = new ChoiceList(cursor, db);
                }
                cursor.close();
            }
            return choiceList;
        }
    };

    /**
     * Synchronized on the class, like clearCache, so cache reads and evictions do not interleave.
     */
    public static synchronized ChoiceList getChoiceList(long rowID) {
        return sRowCache.get(rowID);
    }

    /**
     * Drops every cached list, so later lookups reread rows from the database.
     */
    public static synchronized void clearCache() {
        sRowCache.evictAll();
    }

    public static ChoiceList getChoiceList(Account account, String remoteID) {
        return getChoiceList(account, remoteID, Fulcrum.getDatabase());
    }

    /**
     * Each filter is added only when present, so a null account matches any account and an empty
     * remote ID matches any list. Only the first matching row is used. Querying just _id lets the
     * cache supply the full object. Example: account row 3 and ID "x" give "account_id = ? AND
     * remote_id = ?" with ["3","x"].
     */
    public static ChoiceList getChoiceList(Account account, String remoteID, SQLiteDatabase db) {
        ArrayList clauses = new ArrayList();
        ArrayList args = new ArrayList();
        if (account != null) {
            clauses.add("account_id = ?");
            args.add(String.valueOf(account.getRowID()));
        }
        if (!TextUtils.isEmpty(remoteID)) {
            clauses.add("remote_id = ?");
            args.add(remoteID);
        }
        String whereClause = TextUtils.join(" AND ", clauses);
        String[] whereArgs = (String[]) args.toArray(new String[args.size()]);
        ChoiceList choiceList = null;
        String[] columns = new String[1];
        columns[0] = "_id";
        Cursor cursor = db.query("FMChoiceLists", columns, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                choiceList = getChoiceList(cursor.getLong(0));
            }
            cursor.close();
        }
        return choiceList;
    }

    /**
     * Deletes the account's lists whose remote ID is not in remoteIDs. A null list deletes
     * all of the account's lists, and with a null account as well, the whole table. Example:
     * ["a","b"] with account row 3 gives "account_id = ? AND remote_id NOT IN (?, ?)" with args
     * ["3","a","b"].
     */
    public static void truncate(ArrayList<String> remoteIDs, Account account) {
        SQLiteDatabase db = Fulcrum.getDatabase();
        ArrayList clauses = new ArrayList();
        ArrayList args = new ArrayList();
        if (account != null) {
            clauses.add("account_id = ?");
            args.add(String.valueOf(account.getRowID()));
        }
        if (remoteIDs != null) {
            StringBuilder notInClause = new StringBuilder();
            notInClause.append("remote_id NOT IN (");
            // Adds one placeholder and one argument per ID in step, after the account argument, so
            // placeholders and arguments stay aligned.
            for (int i = 0; i < remoteIDs.size(); i++) {
                if (i > 0) {
                    notInClause.append(", ");
                }
                notInClause.append("?");
                args.add(remoteIDs.get(i));
            }
            notInClause.append(")");
            clauses.add(notInClause.toString());
        }
        db.delete("FMChoiceLists", TextUtils.join(" AND ", clauses), (String[]) args.toArray(new String[args.size()]));
    }

    /**
     * Built from server JSON, where the remote ID is read from "id". account must be
     * non-null.
     */
    public ChoiceList(Map json, Account account) {
        setAttributesFromJSON(json);
        this.mAccountID = account.getRowID();
    }

    /**
     * Reads the plain columns by name from the current row. db is needed because the choices
     * column is fetched through fetchLargeColumn. An IOException from reading or parsing the
     * choices is rethrown unchecked, and ChoiceItems are not built until getChoices.
     */
    public ChoiceList(Cursor cursor, SQLiteDatabase db) {
        super(cursor);
        this.mRemoteID = cursor.getString(cursor.getColumnIndex("remote_id"));
        this.mAccountID = cursor.getLong(cursor.getColumnIndex("account_id"));
        this.mName = cursor.getString(cursor.getColumnIndex("name"));
        this.mDescription = cursor.getString(cursor.getColumnIndex("description"));
        try {
            this.mChoicesJSON = JSONUtils.arrayFromJSON(CursorUtils.fetchLargeColumn(db, "FMChoiceLists", cursor, "choices"));
            return;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads fields in the order writeToParcel writes them. The int flag is 1 when a choices list
     * follows and 0 when it was null, so a null list survives the round trip.
     */
    private ChoiceList(Parcel in) {
        super(in);
        this.mRemoteID = in.readString();
        this.mAccountID = in.readLong();
        this.mName = in.readString();
        this.mDescription = in.readString();
        boolean hasChoices;
        if (in.readInt() == 1) {
            hasChoices = true;
        } else {
            hasChoices = false;
        }
        if (hasChoices) {
            this.mChoicesJSON = new ArrayList();
            in.readList(this.mChoicesJSON, null);
        }
    }

    public static final Parcelable.Creator<ChoiceList> CREATOR = new Parcelable.Creator<ChoiceList>() {
        public ChoiceList createFromParcel(Parcel in) {
            return new ChoiceList(in);
        }

        public ChoiceList[] newArray(int size) {
            return new ChoiceList[size];
        }
    };

    public String getRemoteID() {
        return this.mRemoteID;
    }

    public String getName() {
        return this.mName;
    }

    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Parses once and caches the result. Entries that are not non-empty maps are skipped, and a
     * null or empty source gives an empty list rather than null.
     */
    public ArrayList<ChoiceItem> getChoices() {
        if (this.mChoices != null) {
            return this.mChoices;
        }
        this.mChoices = new ArrayList();
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            Iterator iterator = this.mChoicesJSON.iterator();
            while (iterator.hasNext()) {
                HashMap choiceJSON = JSONUtils.getHashMap(iterator.next());
                if ((choiceJSON != null) && (!choiceJSON.isEmpty())) {
                    this.mChoices.add(new ChoiceItem(choiceJSON));
                }
            }
        }
        return this.mChoices;
    }

    public void setAttributesFromJSON(Map json) {
        // The server's "id" key becomes the remote ID.
        this.mRemoteID = JSONUtils.getString(json, "id");
        this.mName = JSONUtils.getString(json, "name");
        this.mDescription = JSONUtils.getString(json, "description");
        this.mChoicesJSON = JSONUtils.getArrayList(json, "choices");
    }

    @Override
    protected String getTableName() {
        return "FMChoiceLists";
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("remote_id", getRemoteID());
        values.put("account_id", Long.valueOf(this.mAccountID));
        values.put("name", getName());
        values.put("description", getDescription());
        // The choices column is included only when there are choices and serialization yields a
        // string; otherwise it is absent from the values.
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            String choicesString = JSONUtils.toJSONString(this.mChoicesJSON);
            if (choicesString != null) {
                values.put("choices", choicesString);
            }
        }
        return values;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(getRemoteID());
        dest.writeLong(this.mAccountID);
        dest.writeString(getName());
        dest.writeString(getDescription());
        // The flag lets the reader tell a null list apart from an empty one.
        if (this.mChoicesJSON != null) {
            dest.writeInt(1);
            dest.writeList(this.mChoicesJSON);
            return;
        }
        dest.writeInt(0);
    }
}
