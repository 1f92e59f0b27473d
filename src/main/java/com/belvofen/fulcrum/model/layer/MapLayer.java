/*
 * Loads, queries and saves map layer rows for an account. Every read goes through the private
 * query helper, which applies ORDER_BY and picks the subclass for each row from its type column.
 * Server JSON enters through the public getTypedInstance and setAttributesFromJSON.
 * getContentValues and writeToParcel are the outgoing paths, and each mirrors a reader (the Cursor
 * and the Parcel constructor). A new field must therefore be added to all of them, and in the same
 * order for the Parcel pair. truncate removes server layers that the server no longer lists.
 */
package com.belvofen.fulcrum.model.layer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * A map layer of an account, stored as a row of map_layers. The type column says which subclass
 * a row becomes. Layers from the server have a remote ID; a file imported on the device has none.
 */
public abstract class MapLayer extends PersistentObject {
    public static final String TABLE_NAME = "map_layers";

    public static final String COLUMN_ACCOUNT_ID = "account_id";
    public static final String COLUMN_REMOTE_ID = "remote_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_FILESIZE = "filesize";
    public static final String COLUMN_DISPLAY_ORDER = "display_order";

    // The list is shown top row first, so higher orders come first.
    private static final String ORDER_BY = COLUMN_DISPLAY_ORDER + " DESC, " + COLUMN_NAME + " COLLATE NOCASE ASC";

    /**
     * The owning account's row ID, which every query filters on.
     */
    protected long mAccountID;
    /**
     * Null or empty for a layer imported on the device; find and truncate depend on that.
     */
    protected String mRemoteID;
    protected String mName;
    protected String mDescription;
    /**
     * Read from the server's "filesize"; a NULL column reads as 0.
     */
    protected long mFilesize;
    private String mURL;
    /**
     * Not set from JSON, so a layer built from server JSON starts at 0 until setDisplayOrder is
     * called.
     */
    private int mDisplayOrder;

    public MapLayer() {
        super();
    }

    /**
     * Through CursorUtils a missing or NULL column reads as null or 0 instead of throwing.
     */
    public MapLayer(Cursor cursor) {
        super(cursor);
        mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
        mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
        mName = CursorUtils.getString(cursor, COLUMN_NAME);
        mDescription = CursorUtils.getString(cursor, COLUMN_DESCRIPTION);
        mURL = CursorUtils.getString(cursor, COLUMN_URL);
        mFilesize = CursorUtils.getLong(cursor, COLUMN_FILESIZE);
        mDisplayOrder = CursorUtils.getInt(cursor, COLUMN_DISPLAY_ORDER);
    }

    public MapLayer(Account account, HashMap<String, Object> attributes) {
        // The account comes from the caller because the layer JSON carries none.
        mAccountID = account.getRowID();
        setAttributesFromJSON(attributes);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MapLayer(Parcel in) {
        // super runs first because PersistentObject's writeToParcel writes first; any change in
        // order would shift every field read after it.
        super(in);
        mAccountID = in.readLong();
        mRemoteID = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mFilesize = in.readLong();
        mURL = in.readString();
        mDisplayOrder = in.readInt();
    }

    /**
     * The subclass for the layer JSON's "type" (mbtiles, xyz or wms); null for any other type.
     */
    public static MapLayer getTypedInstance(Account account, HashMap<String, Object> json) {
        String type = JSONUtils.getString(json, COLUMN_TYPE);
        if (MBTilesMapLayer.TYPE.equals(type)) {
            return new MBTilesMapLayer(account, json);
        }
        if (XYZMapLayer.TYPE.equals(type)) {
            return new XYZMapLayer(account, json);
        }
        if (WMSMapLayer.TYPE.equals(type)) {
            return new WMSMapLayer(account, json);
        }
        return null;
    }

    /**
     * Unlike the JSON version this never returns null: any type other than xyz or wms, a NULL type
     * included, gives an MBTiles layer.
     */
    private static MapLayer getTypedInstance(Cursor cursor) {
        String type = CursorUtils.getString(cursor, COLUMN_TYPE);
        if (XYZMapLayer.TYPE.equals(type)) {
            return new XYZMapLayer(cursor);
        }
        if (WMSMapLayer.TYPE.equals(type)) {
            return new WMSMapLayer(cursor);
        }
        // Imported files are MBTiles layers too.
        return new MBTilesMapLayer(cursor);
    }

    /**
     * The account's layer with this remote ID, or null. A null database means the app's database.
     */
    public static MapLayer find(SQLiteDatabase database, String remoteID, Account account) {
        // An empty remote ID returns before querying, so an imported layer is never found through
        // this method.
        if (account == null || TextUtils.isEmpty(remoteID)) {
            return null;
        }
        if (database == null) {
            database = Fulcrum.getDatabase();
        }
        // If several rows match, the first in ORDER_BY order is returned.
        List<MapLayer> layers = query(database, COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_REMOTE_ID + " = ?",
                new String[] { String.valueOf(account.getRowID()), remoteID });
        return layers.isEmpty() ? null : layers.get(0);
    }

    public static MapLayer getMapLayer(long rowID) {
        // Not limited to an account; any row with this ID is returned.
        List<MapLayer> layers = query(Fulcrum.getDatabase(), COLUMN_ROW_ID + " = ?",
                new String[] { String.valueOf(rowID) });
        return layers.isEmpty() ? null : layers.get(0);
    }

    /**
     * All layers of the account, in display order.
     */
    public static ArrayList<MapLayer> getMaps(Account account) {
        return query(Fulcrum.getDatabase(), COLUMN_ACCOUNT_ID + " = ?",
                new String[] { String.valueOf(account.getRowID()) });
    }

    /**
     * The account's layers with these row IDs, in display order.
     */
    public static ArrayList<MapLayer> getMaps(Account account, Set<Long> rowIDs) {
        // The empty case returns before any SQL is built, which would otherwise contain "IN ()".
        if (rowIDs == null || rowIDs.isEmpty()) {
            return new ArrayList<>();
        }
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(account.getRowID()));
        for (Long rowID : rowIDs) {
            args.add(String.valueOf(rowID));
        }
        // Arguments follow placeholder order: the account first, then one "?" per row ID. For
        // example, account 5 with IDs {3, 8} gives "IN (?, ?)" and arguments 5, 3, 8.
        return query(Fulcrum.getDatabase(), COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_ROW_ID + " IN ("
                + TextUtils.join(", ", Collections.nCopies(rowIDs.size(), "?")) + ")", args.toArray(new String[0]));
    }

    /**
     * Deletes the account's server layers whose remote ID is not in remoteIDs. Layers imported on
     * the device (no remote ID) stay.
     */
    public static void truncate(ArrayList<String> remoteIDs, Account account) {
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(account.getRowID()));
        // Both the NULL and the empty-string tests are needed, because an imported layer may store
        // either as its remote ID.
        String where = COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_REMOTE_ID + " IS NOT NULL AND " + COLUMN_REMOTE_ID + " <> ''";
        // For a null or empty list the NOT IN clause is left off, so every server layer of the
        // account is deleted.
        if (remoteIDs != null && !remoteIDs.isEmpty()) {
            where += " AND " + COLUMN_REMOTE_ID + " NOT IN (" + TextUtils.join(", ", Collections.nCopies(remoteIDs.size(), "?")) + ")";
            args.addAll(remoteIDs);
        }
        Fulcrum.getDatabase().delete(TABLE_NAME, where, args.toArray(new String[0]));
    }

    private static ArrayList<MapLayer> query(SQLiteDatabase database, String where, String[] args) {
        ArrayList<MapLayer> layers = new ArrayList<>();
        // A null column list selects every column, which the subclass cursor constructors need.
        Cursor cursor = database.query(TABLE_NAME, null, where, args, null, null, ORDER_BY);
        while (cursor.moveToNext()) {
            layers.add(getTypedInstance(cursor));
        }
        cursor.close();
        return layers;
    }

    public abstract String getType();

    public abstract boolean isAvailable();

    public abstract void setAvailable(boolean available);

    /**
     * Where a downloaded copy of the layer goes; null for layers that keep no file.
     */
    public abstract File generateStorageLocation(Context context, String filename);

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mAccountID);
        dest.writeString(mRemoteID);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeLong(mFilesize);
        dest.writeString(mURL);
        dest.writeInt(mDisplayOrder);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues() {
        // The type is stored from getType so that the cursor path can pick the same subclass back.
        ContentValues values = super.getContentValues();
        values.put(COLUMN_ACCOUNT_ID, mAccountID);
        values.put(COLUMN_REMOTE_ID, mRemoteID);
        values.put(COLUMN_TYPE, getType());
        values.put(COLUMN_NAME, mName);
        values.put(COLUMN_DESCRIPTION, mDescription);
        values.put(COLUMN_URL, mURL);
        values.put(COLUMN_FILESIZE, mFilesize);
        values.put(COLUMN_DISPLAY_ORDER, mDisplayOrder);
        return values;
    }

    /**
     * Takes the server's layer JSON: id, name, description, source (the URL) and filesize.
     */
    public void setAttributesFromJSON(HashMap<String, Object> json) {
        // The account and the display order are untouched, so refreshing a layer from JSON keeps
        // its local order.
        mRemoteID = JSONUtils.getString(json, "id");
        mName = JSONUtils.getString(json, "name");
        mDescription = JSONUtils.getString(json, "description");
        mURL = JSONUtils.getString(json, "source");
        mFilesize = JSONUtils.getLong(json, "filesize");
    }

    /**
     * The layer's URL, or null when it has none or it is not a valid URL.
     */
    public URL getRemoteURL() {
        if (TextUtils.isEmpty(mURL)) {
            return null;
        }
        try {
            // A URL that does not parse gives null instead of throwing, so callers need only a
            // null check.
            return new URL(mURL);
        } catch (MalformedURLException e) {
            return null;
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

    public long getFilesize() {
        return mFilesize;
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }
}
