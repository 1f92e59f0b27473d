/*
 * Stores one sync state string per account, resource and scope as a row of the sync_states table,
 * built from a database cursor, from a JSON-style attribute map, or from a Parcel.
 * findOrCreateByResource is the lookup path: it reads the matching row if one exists and otherwise
 * builds a new object from the resource and scope with the given account's row ID. That new object
 * is not written to the database here. getContentValues adds the four columns to the base class
 * values for saving, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.belvofen.fulcrum.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class SyncState extends PersistentObject {
    public static final String TABLE_NAME = "sync_states";

    public static final String COLUMN_ACCOUNT_ID = "account_id";
    public static final String COLUMN_RESOURCE = "resource";
    public static final String COLUMN_SCOPE = "scope";
    public static final String COLUMN_STATE = "state";

    public static final String ATTRIBUTE_RESOURCE = "resource";
    public static final String ATTRIBUTE_SCOPE = "scope";
    public static final String ATTRIBUTE_HASH = "hash";

    private long mAccountID;
    private String mResource;
    private String mScope;
    private String mState;

    /**
     * Builds an object from attributes, where the "hash" key supplies the state; the account's row
     * ID is set after the map is read.
     */
    public SyncState(Map attributes, Account account) {
        super();

        setAttributesFromJSON(attributes);
        mAccountID = account.getRowID();
    }

    public SyncState(Cursor cursor) {
        super(cursor);
        mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
        mResource = CursorUtils.getString(cursor, COLUMN_RESOURCE);
        mScope = CursorUtils.getString(cursor, COLUMN_SCOPE);
        mState = CursorUtils.getString(cursor, COLUMN_STATE);
    }

    /**
     * Returns null when account is null. A null scope becomes "" before the query, matching how
     * setAttributesFromJSON stores a missing scope, so lookup and stored rows compare the same
     * value.
     */
    public static SyncState findOrCreateByResource(Account account, String resource, String scope) {
        SyncState syncState;

        SQLiteDatabase database = Fulcrum.getDatabase();
        String[] whereArgs;
        String accountID = account == null ? null : String.valueOf(account.getRowID());
        if (scope == null) {
            scope = "";
        }
        if (accountID == null) {
            return null;
        }
        whereArgs = new String[] { accountID, resource, scope };

        Cursor cursor = database.query(TABLE_NAME, null, "account_id = ? AND resource = ? AND scope = ?", whereArgs, null, null, null);

        // moveToFirst followed by isAfterLast detects an empty result; if several rows match, only
        // the first is used.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            syncState = new SyncState(cursor);
        } else {
            // The new map has no hash entry, so setAttributesFromJSON gives the new object an
            // empty state "".
            Map attributes = new HashMap();
            attributes.put(ATTRIBUTE_RESOURCE, resource);
            attributes.put(ATTRIBUTE_SCOPE, scope);
            syncState = new SyncState(attributes, account);
        }
        cursor.close();
        return syncState;
    }

    /**
     * Reads fields in the order writeToParcel writes them after the base class data: account ID,
     * resource, scope, state; changing one side alone would misread the parcel.
     */
    private SyncState(Parcel in) {
        super(in);
        mAccountID = in.readLong();
        mResource = in.readString();
        mScope = in.readString();
        mState = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(getAccountID());
        out.writeString(getResource());
        out.writeString(getScope());
        out.writeString(getState());
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public String getResource() {
        return mResource;
    }

    public long getAccountID() {
        return mAccountID;
    }

    public String getScope() {
        return mScope;
    }

    public String getState() {
        return mState;
    }

    /**
     * A missing scope or hash becomes "" rather than null, so a later lookup with a null or empty
     * scope finds the row again; resource stays null when absent.
     */
    public void setAttributesFromJSON(Map attributes) {
        mResource = JSONUtils.getString(attributes, ATTRIBUTE_RESOURCE);
        mScope = JSONUtils.getString(attributes, ATTRIBUTE_SCOPE);
        mState = JSONUtils.getString(attributes, ATTRIBUTE_HASH);
        if (mScope == null) {
            mScope = "";
        }
        if (mState == null) {
            mState = "";
        }
    }

    /**
     * A null account stores 0 as the account ID.
     */
    public void setAccount(Account account) {
        if (account != null) {
            mAccountID = account.getRowID();
        } else {
            mAccountID = 0;
        }
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put(COLUMN_ACCOUNT_ID, getAccountID());
        contentValues.put(COLUMN_RESOURCE, getResource());
        contentValues.put(COLUMN_SCOPE, getScope());
        contentValues.put(COLUMN_STATE, getState());
        return contentValues;
    }

    public static final Parcelable.Creator<SyncState> CREATOR = new Parcelable.Creator<SyncState>() {
        @Override
        public SyncState createFromParcel(Parcel in) {
            return new SyncState(in);
        }

        @Override
        public SyncState[] newArray(int size) {
            return new SyncState[size];
        }
    };
}
