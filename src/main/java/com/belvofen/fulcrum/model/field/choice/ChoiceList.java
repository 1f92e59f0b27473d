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

/**
 * Shared choice list stored in FMChoiceLists, scoped to an account and identified by remote ID.
 * Its choices are kept as a JSON string in the "choices" column.
 */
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
     * create runs on a cache miss and returns null when no row has that _id.
     */
    private static RowCache<ChoiceList> sRowCache = new RowCache<ChoiceList>(50) {
        protected ChoiceList create(Long paramAnonymousLong) {
            FulcrumLogger.log("ChoiceList", "Row Cache Miss: %d", new Object[]{paramAnonymousLong});
            SQLiteDatabase localSQLiteDatabase = Fulcrum.getDatabase();
            ChoiceList localChoiceList = null;
            String[] arrayOfString = new String[1];
            arrayOfString[0] = String.valueOf(paramAnonymousLong);
            // The choices column goes through the large-column helper instead of the normal
            // projection.
            Cursor localCursor = CursorUtils.queryTableWithLargeColumn(localSQLiteDatabase, "FMChoiceLists", ChoiceList.QUERY_COLUMNS, "choices", "_id = ?", arrayOfString, null);
            if (localCursor != null) {
                localCursor.moveToFirst();
                if (!localCursor.isAfterLast()) {
                    localChoiceList = new ChoiceList(localCursor, localSQLiteDatabase);
                }
                localCursor.close();
            }
            return localChoiceList;
        }
    };

    /**
     * Synchronized on the class so lookups and clearCache do not interleave.
     */
    public static synchronized ChoiceList getChoiceList(long paramLong) {
        return sRowCache.get(paramLong);
    }

    /**
     * Evicts every cached list, so later reads reload from the database.
     */
    public static synchronized void clearCache() {
        sRowCache.evictAll();
    }

    public static ChoiceList getChoiceList(Account paramAccount, String paramString) {
        return getChoiceList(paramAccount, paramString, Fulcrum.getDatabase());
    }

    /**
     * The WHERE clause is built from whichever of account and remote ID are given. With neither,
     * the selection is empty and the first row of the table is used. Only _id is read here, and
     * the full object comes through the row cache. Returns null when nothing matches.
     */
    public static ChoiceList getChoiceList(Account paramAccount, String paramString, SQLiteDatabase paramSQLiteDatabase) {
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        if (paramAccount != null) {
            localArrayList1.add("account_id = ?");
            localArrayList2.add(String.valueOf(paramAccount.getRowID()));
        }
        if (!TextUtils.isEmpty(paramString)) {
            localArrayList1.add("remote_id = ?");
            localArrayList2.add(paramString);
        }
        String str = TextUtils.join(" AND ", localArrayList1);
        String[] arrayOfString = (String[]) localArrayList2.toArray(new String[localArrayList2.size()]);
        ChoiceList localChoiceList = null;
        String[] arrayOfString2 = new String[1];
        arrayOfString2[0] = "_id";
        Cursor localCursor = paramSQLiteDatabase.query("FMChoiceLists", arrayOfString2, str, arrayOfString, null, null, null);
        if (localCursor != null) {
            localCursor.moveToFirst();
            if (!localCursor.isAfterLast()) {
                localChoiceList = getChoiceList(localCursor.getLong(0));
            }
            localCursor.close();
        }
        return localChoiceList;
    }

    /**
     * Deletes the account's lists whose remote ID is not in paramArrayList. A null list deletes
     * all of the account's lists, and with a null account as well, the whole table. Example:
     * ["a","b"] with account row 3 gives "account_id = ? AND remote_id NOT IN (?, ?)" with args
     * ["3","a","b"].
     */
    public static void truncate(ArrayList<String> paramArrayList, Account paramAccount) {
        SQLiteDatabase localSQLiteDatabase = Fulcrum.getDatabase();
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        if (paramAccount != null) {
            localArrayList1.add("account_id = ?");
            localArrayList2.add(String.valueOf(paramAccount.getRowID()));
        }
        if (paramArrayList != null) {
            // One placeholder per ID, so IDs are bound as arguments. The argument order must match
            // the clause order, with the account first.
            StringBuilder localStringBuilder = new StringBuilder();
            localStringBuilder.append("remote_id NOT IN (");
            for (int i = 0; i < paramArrayList.size(); i++) {
                if (i > 0) {
                    localStringBuilder.append(", ");
                }
                localStringBuilder.append("?");
                localArrayList2.add(paramArrayList.get(i));
            }
            localStringBuilder.append(")");
            localArrayList1.add(localStringBuilder.toString());
        }
        localSQLiteDatabase.delete("FMChoiceLists", TextUtils.join(" AND ", localArrayList1), (String[]) localArrayList2.toArray(new String[localArrayList2.size()]));
    }

    /**
     * Built from server JSON, where the remote ID is read from "id". paramAccount must be
     * non-null.
     */
    public ChoiceList(Map paramMap, Account paramAccount) {
        setAttributesFromJSON(paramMap);
        this.mAccountID = paramAccount.getRowID();
    }

    /**
     * The cursor must include the remote_id, account_id, name and description columns. Choices are
     * fetched separately, and an IOException while reading them is rethrown unchecked.
     */
    public ChoiceList(Cursor paramCursor, SQLiteDatabase paramSQLiteDatabase) {
        super(paramCursor);
        this.mRemoteID = paramCursor.getString(paramCursor.getColumnIndex("remote_id"));
        this.mAccountID = paramCursor.getLong(paramCursor.getColumnIndex("account_id"));
        this.mName = paramCursor.getString(paramCursor.getColumnIndex("name"));
        this.mDescription = paramCursor.getString(paramCursor.getColumnIndex("description"));
        try {
            this.mChoicesJSON = JSONUtils.arrayFromJSON(CursorUtils.fetchLargeColumn(paramSQLiteDatabase, "FMChoiceLists", paramCursor, "choices"));
            return;
        } catch (IOException localIOException) {
            throw new RuntimeException(localIOException);
        }
    }

    /**
     * The read order must match writeToParcel exactly. The int flag says whether a choices list
     * follows; 0 leaves mChoicesJSON null.
     */
    private ChoiceList(Parcel paramParcel) {
        super(paramParcel);
        this.mRemoteID = paramParcel.readString();
        this.mAccountID = paramParcel.readLong();
        this.mName = paramParcel.readString();
        this.mDescription = paramParcel.readString();
        boolean z;
        if (paramParcel.readInt() == 1) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            this.mChoicesJSON = new ArrayList();
            paramParcel.readList(this.mChoicesJSON, null);
        }
    }

    public static final Parcelable.Creator<ChoiceList> CREATOR = new Parcelable.Creator<ChoiceList>() {
        public ChoiceList createFromParcel(Parcel paramAnonymousParcel) {
            return new ChoiceList(paramAnonymousParcel);
        }

        public ChoiceList[] newArray(int paramAnonymousInt) {
            return new ChoiceList[paramAnonymousInt];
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
     * Parsed from the JSON once and cached; never returns null.
     */
    public ArrayList<ChoiceItem> getChoices() {
        if (this.mChoices != null) {
            return this.mChoices;
        }
        this.mChoices = new ArrayList();
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            Iterator localIterator = this.mChoicesJSON.iterator();
            while (localIterator.hasNext()) {
                HashMap localHashMap = JSONUtils.getHashMap(localIterator.next());
                if ((localHashMap != null) && (!localHashMap.isEmpty())) {
                    this.mChoices.add(new ChoiceItem(localHashMap));
                }
            }
        }
        return this.mChoices;
    }

    public void setAttributesFromJSON(Map paramMap) {
        this.mRemoteID = JSONUtils.getString(paramMap, "id");
        this.mName = JSONUtils.getString(paramMap, "name");
        this.mDescription = JSONUtils.getString(paramMap, "description");
        this.mChoicesJSON = JSONUtils.getArrayList(paramMap, "choices");
    }

    @Override
    protected String getTableName() {
        return "FMChoiceLists";
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues localContentValues = super.getContentValues();
        localContentValues.put("remote_id", getRemoteID());
        localContentValues.put("account_id", Long.valueOf(this.mAccountID));
        localContentValues.put("name", getName());
        localContentValues.put("description", getDescription());
        // A null or empty choices list leaves the column out instead of writing an empty array.
        if ((this.mChoicesJSON != null) && (!this.mChoicesJSON.isEmpty())) {
            String str = JSONUtils.toJSONString(this.mChoicesJSON);
            if (str != null) {
                localContentValues.put("choices", str);
            }
        }
        return localContentValues;
    }

    public void writeToParcel(Parcel paramParcel, int paramInt) {
        super.writeToParcel(paramParcel, paramInt);
        paramParcel.writeString(getRemoteID());
        paramParcel.writeLong(this.mAccountID);
        paramParcel.writeString(getName());
        paramParcel.writeString(getDescription());
        if (this.mChoicesJSON != null) {
            paramParcel.writeInt(1);
            paramParcel.writeList(this.mChoicesJSON);
            return;
        }
        paramParcel.writeInt(0);
    }
}
