/*
 * Holds one form record and moves it between four shapes: the FMRecords row, the records API JSON,
 * a Parcel, and an in-memory object edited through the Feature interface. A record is created
 * locally with a fresh UUID, built from server JSON by setJSONAttributes, loaded from a cursor, or
 * unparcelled; the form is kept as a row ID and loaded lazily by getForm, which the cursor
 * constructor, getTitle and toJSON all rely on. save writes the row through PersistentObject, then
 * mirrors the form values into RecordValues and the search index on the same database handle. The
 * primary location is four plain columns and top-level JSON keys, while created and updated
 * locations are nested JSON maps in both places.
 */
package com.belvofen.fulcrum.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.data.SearchIndex;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.model.field.textual.status.StatusValue;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.DateUtils;
import com.belvofen.fulcrum.util.JSONUtils;
import com.belvofen.fulcrum.util.LocationUtils;
import com.belvofen.fulcrum.util.ParcelUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A record of a form: its form values plus status, project, assignee, location and audit data.
 * Stored as a row of FMRecords (form values as JSON) and exchanged with the server as the record
 * JSON of the records API.
 */
public class Record extends PersistentObject implements Feature {
    public static final String TABLE_NAME = "FMRecords";

    public static final String COLUMN_ACCOUNT_ID = "account_id";
    public static final String COLUMN_FORM_ID = "form_id";
    public static final String COLUMN_PROJECT_ID = "project_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ASSIGNED_TO = "assigned_to";
    public static final String COLUMN_CREATED_BY = "created_by_remote_id";
    public static final String COLUMN_UPDATED_BY = "updated_by_remote_id";
    public static final String COLUMN_CREATED_AT = "created_at";
    public static final String COLUMN_UPDATED_AT = "updated_at";
    public static final String COLUMN_SYNCHRONIZED = "is_synchronized";
    public static final String COLUMN_DRAFT = "is_draft";
    public static final String COLUMN_NEW = "is_new";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_ALTITUDE = "altitude";
    public static final String COLUMN_ACCURACY = "horizontal_accuracy";
    public static final String COLUMN_UNIQUE_ID = "unique_id";
    public static final String COLUMN_REMOTE_ID = "remote_id";
    public static final String COLUMN_RECORD_KEY = "record_key";
    public static final String COLUMN_RECORD_SEQUENCE = "record_sequence";
    public static final String COLUMN_FORM_VALUES = "form_values";
    public static final String COLUMN_CREATED_LOCATION = "created_location";
    public static final String COLUMN_UPDATED_LOCATION = "updated_location";
    public static final String COLUMN_CREATED_DURATION = "created_duration";
    public static final String COLUMN_UPDATED_DURATION = "updated_duration";
    public static final String COLUMN_EDITED_DURATION = "edited_duration";

    private static final String JSON_ID = "id";
    private static final String JSON_FORM_ID = "form_id";
    private static final String JSON_PROJECT_ID = "project_id";
    private static final String JSON_STATUS = "status";
    private static final String JSON_ASSIGNED_TO = "assigned_to_id";
    private static final String JSON_CREATED_BY = "created_by_remote_id";
    private static final String JSON_UPDATED_BY = "updated_by_remote_id";
    private static final String JSON_CREATED_AT = "created_at";
    private static final String JSON_UPDATED_AT = "updated_at";
    private static final String JSON_LATITUDE = "latitude";
    private static final String JSON_LONGITUDE = "longitude";
    private static final String JSON_ALTITUDE = "altitude";
    private static final String JSON_ACCURACY = "horizontal_accuracy";
    private static final String JSON_FORM_VALUES = "form_values";
    private static final String JSON_RECORD_KEY = "record_key";
    private static final String JSON_RECORD_SEQUENCE = "record_sequence";
    private static final String JSON_CREATED_LOCATION = "created_location";
    private static final String JSON_UPDATED_LOCATION = "updated_location";
    private static final String JSON_CREATED_DURATION = "created_duration";
    private static final String JSON_UPDATED_DURATION = "updated_duration";
    private static final String JSON_EDITED_DURATION = "edited_duration";

    /**
     * Generated fresh by the form and JSON constructors and otherwise read back from the row or
     * parcel; for a downloaded record it differs from the remote ID.
     */
    private String mUniqueID;
    private String mRemoteID;
    private long mAccountID;
    private long mFormID;
    /**
     * Cache for mFormID filled by getForm; it is not parcelled, so an unparcelled record loads the
     * form again on first use.
     */
    private Form mForm;
    /**
     * Row ID of the project, 0 for none; written as NULL and read by getProject as no project.
     */
    private long mProjectID;
    private String mStatus;
    private String mAssignedTo;
    private String mCreatedById;
    private String mUpdatedById;
    private Date mCreatedAt;
    private Date mUpdatedAt;
    private boolean mSynchronized;
    private boolean mDraft;
    private boolean mNew;
    /**
     * Primary location, stored as four separate columns rather than as JSON text.
     */
    private Location mLocation;
    private String mRecordKey;
    private Long mRecordSequence;
    /**
     * Title as last stored; read only when getTitle cannot compute one from the form.
     */
    private String mTitle;
    private FormValueContainer mFormValues;
    private Location mCreatedLocation;
    private Location mUpdatedLocation;
    private Integer mCreatedDuration;
    private Integer mUpdatedDuration;
    private Integer mEditedDuration;

    /**
     * A new, unsaved record of the form, with no values yet. Its generated id is its remote id from
     * the start, so links made before its first upload still name it after.
     */
    public Record(Form form) {
        this(form, null);
    }

    public Record(Form form, Location location) {
        mUniqueID = UUID.randomUUID().toString();
        mRemoteID = mUniqueID;
        mNew = true;
        // setForm runs first because it sets mFormID; form must be non-null since its account ID
        // and elements are read next.
        setForm(form);
        mAccountID = form.getAccountID();
        mLocation = location;
        // Values start empty but keyed to the form's current elements.
        mFormValues = new FormValueContainer(form.getElements());
    }

    /**
     * A record downloaded from the server.
     */
    public Record(Account account, Form form, Map json) {
        // mNew, mSynchronized and mDraft keep their false defaults; every other attribute comes
        // from the JSON.
        mUniqueID = UUID.randomUUID().toString();
        setJSONAttributes(account, form, json);
    }

    public Record(Cursor cursor) {
        super(cursor);
        // Nullable columns below are read through the local isNull, which treats a column absent
        // from the cursor like NULL, so boxed numbers stay null instead of becoming 0.
        mUniqueID = CursorUtils.getString(cursor, COLUMN_UNIQUE_ID);
        mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
        mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
        // mFormID has to be read here, before getForm is called below, since getForm looks the
        // form up by it.
        mFormID = CursorUtils.getLong(cursor, COLUMN_FORM_ID);
        mProjectID = CursorUtils.getLong(cursor, COLUMN_PROJECT_ID);
        mTitle = CursorUtils.getString(cursor, COLUMN_TITLE);
        mStatus = CursorUtils.getString(cursor, COLUMN_STATUS);
        mAssignedTo = CursorUtils.getString(cursor, COLUMN_ASSIGNED_TO);
        mCreatedById = CursorUtils.getString(cursor, COLUMN_CREATED_BY);
        mUpdatedById = CursorUtils.getString(cursor, COLUMN_UPDATED_BY);
        mCreatedAt = getDate(cursor, COLUMN_CREATED_AT);
        mUpdatedAt = getDate(cursor, COLUMN_UPDATED_AT);
        mSynchronized = CursorUtils.getBoolean(cursor, COLUMN_SYNCHRONIZED);
        mDraft = CursorUtils.getBoolean(cursor, COLUMN_DRAFT);
        mNew = CursorUtils.getBoolean(cursor, COLUMN_NEW);
        mRecordKey = CursorUtils.getString(cursor, COLUMN_RECORD_KEY);
        mRecordSequence = isNull(cursor, COLUMN_RECORD_SEQUENCE) ? null : CursorUtils.getLong(cursor, COLUMN_RECORD_SEQUENCE);
        mCreatedDuration = isNull(cursor, COLUMN_CREATED_DURATION) ? null : CursorUtils.getInt(cursor, COLUMN_CREATED_DURATION);
        mUpdatedDuration = isNull(cursor, COLUMN_UPDATED_DURATION) ? null : CursorUtils.getInt(cursor, COLUMN_UPDATED_DURATION);
        mEditedDuration = isNull(cursor, COLUMN_EDITED_DURATION) ? null : CursorUtils.getInt(cursor, COLUMN_EDITED_DURATION);

        // The columns are packed into a map under the JSON keys so one loadLocation serves rows
        // and server JSON; a row with only one of latitude or longitude gets no location.
        if (!isNull(cursor, COLUMN_LATITUDE) && !isNull(cursor, COLUMN_LONGITUDE)) {
            HashMap<String, Object> location = new HashMap<>();
            location.put(JSON_LATITUDE, CursorUtils.getDouble(cursor, COLUMN_LATITUDE));
            location.put(JSON_LONGITUDE, CursorUtils.getDouble(cursor, COLUMN_LONGITUDE));
            if (!isNull(cursor, COLUMN_ALTITUDE)) {
                location.put(JSON_ALTITUDE, CursorUtils.getDouble(cursor, COLUMN_ALTITUDE));
            }
            if (!isNull(cursor, COLUMN_ACCURACY)) {
                location.put(JSON_ACCURACY, CursorUtils.getDouble(cursor, COLUMN_ACCURACY));
            }
            mLocation = loadLocation(location);
        }
        // Unlike the primary location, these are stored as JSON text in one column each.
        mCreatedLocation = loadLocation(JSONUtils.tryObjectFromJSON(CursorUtils.getString(cursor, COLUMN_CREATED_LOCATION)));
        mUpdatedLocation = loadLocation(JSONUtils.tryObjectFromJSON(CursorUtils.getString(cursor, COLUMN_UPDATED_LOCATION)));

        Form form = getForm();
        // If the form row no longer exists the values are still parsed, with null elements.
        mFormValues = new FormValueContainer(form != null ? form.getElements() : null,
                JSONUtils.tryObjectFromJSON(CursorUtils.getString(cursor, COLUMN_FORM_VALUES)));
    }

    private Record(Parcel in) {
        super(in);
        // Read order mirrors writeToParcel field for field; changing one side without the other
        // shifts every later field.
        mUniqueID = in.readString();
        mRemoteID = in.readString();
        mAccountID = in.readLong();
        mFormID = in.readLong();
        mProjectID = in.readLong();
        mStatus = in.readString();
        mAssignedTo = in.readString();
        mCreatedById = in.readString();
        mUpdatedById = in.readString();
        mCreatedAt = ParcelUtils.readDate(in);
        mUpdatedAt = ParcelUtils.readDate(in);
        mSynchronized = in.readInt() != 0;
        mDraft = in.readInt() != 0;
        mNew = in.readInt() != 0;
        // The framework Location is read with a null class loader, while FormValueContainer, an
        // app class, is read with this class's loader.
        mLocation = in.readParcelable(null);
        mRecordKey = in.readString();
        mRecordSequence = (Long) in.readValue(null);
        // Receives the title computed by getTitle at write time, so the copy has a usable fallback
        // before its form loads.
        mTitle = in.readString();
        mFormValues = in.readParcelable(getClass().getClassLoader());
        mCreatedLocation = in.readParcelable(null);
        mUpdatedLocation = in.readParcelable(null);
        mCreatedDuration = (Integer) in.readValue(null);
        mUpdatedDuration = (Integer) in.readValue(null);
        mEditedDuration = (Integer) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUniqueID);
        dest.writeString(mRemoteID);
        dest.writeLong(mAccountID);
        dest.writeLong(mFormID);
        dest.writeLong(mProjectID);
        dest.writeString(mStatus);
        dest.writeString(mAssignedTo);
        dest.writeString(mCreatedById);
        dest.writeString(mUpdatedById);
        ParcelUtils.writeDate(dest, mCreatedAt);
        ParcelUtils.writeDate(dest, mUpdatedAt);
        // Booleans travel as 0 or 1 ints.
        dest.writeInt(mSynchronized ? 1 : 0);
        dest.writeInt(mDraft ? 1 : 0);
        dest.writeInt(mNew ? 1 : 0);
        dest.writeParcelable(mLocation, 0);
        dest.writeString(mRecordKey);
        // writeValue keeps nulls for the boxed sequence and durations.
        dest.writeValue(mRecordSequence);
        dest.writeString(getTitle());
        dest.writeParcelable(mFormValues, 0);
        dest.writeParcelable(mCreatedLocation, 0);
        dest.writeParcelable(mUpdatedLocation, 0);
        dest.writeValue(mCreatedDuration);
        dest.writeValue(mUpdatedDuration);
        dest.writeValue(mEditedDuration);
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel in) {
            return new Record(in);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public static Record getRecord(long rowID) {
        // Looks up by SQLite row ID, with no account scope.
        return findOne(Fulcrum.getDatabase(), "_id = ?", String.valueOf(rowID));
    }

    public static Record getRecordByRemoteID(Account account, String remoteID) {
        // Remote IDs are matched only within the given account; a null account or empty ID returns
        // null without a query.
        if (account == null || TextUtils.isEmpty(remoteID)) {
            return null;
        }
        return findOne(Fulcrum.getDatabase(), COLUMN_ACCOUNT_ID + " = ? AND " + COLUMN_REMOTE_ID + " = ?",
                String.valueOf(account.getRowID()), remoteID);
    }

    /**
     * A new, unsaved record of the same form, optionally with the source's location and a copy of
     * its form values (repeatable items get new ids). Null when the source does not exist.
     */
    public static Record duplicate(long rowID, boolean copyLocation, boolean copyValues) {
        Record source = getRecord(rowID);
        // A source whose form row is gone also yields null, since the copy needs the form's
        // elements.
        if (source == null || source.getForm() == null) {
            return null;
        }
        // The copy gets its own UUID as both unique and remote ID and is marked new; status,
        // assignee, dates and record key are not carried over.
        Record record = new Record(source.getForm(), copyLocation ? source.getLocation() : null);
        record.mProjectID = source.mProjectID;
        if (copyValues) {
            // Without copyValues the copy keeps the empty container the constructor built.
            record.mFormValues = source.getFormValues().copy(true);
        }
        return record;
    }

    private static Record findOne(SQLiteDatabase database, String selection, String... args) {
        // The "1" limit returns at most one row; the finally closes the cursor even when the
        // Record constructor throws.
        Cursor cursor = database.query(TABLE_NAME, null, selection, args, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? new Record(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ACCOUNT_ID, mAccountID);
        values.put(COLUMN_FORM_ID, mFormID);
        // A project ID of 0 or less is stored as NULL, which the cursor path and getProject read
        // back as no project.
        if (mProjectID > 0) {
            values.put(COLUMN_PROJECT_ID, mProjectID);
        } else {
            values.putNull(COLUMN_PROJECT_ID);
        }
        // The computed title is stored, so mTitle after a reload holds the title as of this save.
        values.put(COLUMN_TITLE, getTitle());
        values.put(COLUMN_STATUS, mStatus);
        values.put(COLUMN_ASSIGNED_TO, mAssignedTo);
        values.put(COLUMN_CREATED_BY, mCreatedById);
        values.put(COLUMN_UPDATED_BY, mUpdatedById);
        // Dates are stored as epoch milliseconds; getDate turns them back into Date.
        values.put(COLUMN_CREATED_AT, mCreatedAt != null ? mCreatedAt.getTime() : null);
        values.put(COLUMN_UPDATED_AT, mUpdatedAt != null ? mUpdatedAt.getTime() : null);
        values.put(COLUMN_SYNCHRONIZED, mSynchronized);
        values.put(COLUMN_DRAFT, mDraft);
        values.put(COLUMN_NEW, mNew);
        values.put(COLUMN_LATITUDE, mLocation != null ? mLocation.getLatitude() : null);
        values.put(COLUMN_LONGITUDE, mLocation != null ? mLocation.getLongitude() : null);
        values.put(COLUMN_ALTITUDE, mLocation != null && mLocation.hasAltitude() ? mLocation.getAltitude() : null);
        // Float accuracy is widened to double to match the loaded map's type; altitude and
        // accuracy stay NULL when the Location reports none.
        values.put(COLUMN_ACCURACY, mLocation != null && mLocation.hasAccuracy() ? (double) mLocation.getAccuracy() : null);
        values.put(COLUMN_UNIQUE_ID, mUniqueID);
        values.put(COLUMN_REMOTE_ID, mRemoteID);
        values.put(COLUMN_RECORD_KEY, mRecordKey);
        values.put(COLUMN_RECORD_SEQUENCE, mRecordSequence);
        // Form values are serialized to JSON text; the cursor constructor parses them back with
        // tryObjectFromJSON.
        values.put(COLUMN_FORM_VALUES, JSONUtils.toJSONString(mFormValues.toJSON()));
        values.put(COLUMN_CREATED_LOCATION, mCreatedLocation != null ? JSONUtils.toJSONString(saveLocation(mCreatedLocation)) : null);
        values.put(COLUMN_UPDATED_LOCATION, mUpdatedLocation != null ? JSONUtils.toJSONString(saveLocation(mUpdatedLocation)) : null);
        values.put(COLUMN_CREATED_DURATION, mCreatedDuration);
        values.put(COLUMN_UPDATED_DURATION, mUpdatedDuration);
        values.put(COLUMN_EDITED_DURATION, mEditedDuration);
        return values;
    }

    /**
     * Also puts the saved record into the search index and its form's value table.
     */
    @Override
    public boolean save(SQLiteDatabase database) {
        // Falls back to the app database and uses one handle for all three writes, so inside
        // saveWithTransaction they commit or roll back together.
        SQLiteDatabase db = database != null ? database : Fulcrum.getDatabase();
        boolean saved = super.save(db);
        if (saved) {
            // The value table and search index are touched only when the row save reports success;
            // a null container passes null values.
            RecordValues.save(db, mFormID, getRowID(), mFormValues != null ? mFormValues.toJSON() : null);
            SearchIndex index = Fulcrum.getSearchIndex();
            if (index != null) {
                index.addRecord(db, this);
            }
        }
        return saved;
    }

    public boolean saveWithTransaction() {
        SQLiteDatabase database = Fulcrum.getDatabase();
        database.beginTransaction();
        try {
            // A false result still marks the transaction successful; only an exception skips
            // setTransactionSuccessful and lets endTransaction roll back.
            boolean saved = save(database);
            database.setTransactionSuccessful();
            return saved;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the row; its attachments go with it through the database's record cascade.
     */
    public void deleteWithTransaction() {
        SQLiteDatabase database = Fulcrum.getDatabase();
        database.beginTransaction();
        try {
            // An exception from delete leaves the transaction unmarked, so endTransaction rolls it
            // back.
            delete(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The record JSON as the records API takes it. Keys without a value are left out.
     */
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> json = new HashMap<>();
        putIfNotNull(json, JSON_ID, mRemoteID);
        Form form = getForm();
        // Form and project go out as their remote IDs, not local row IDs; a missing form or
        // project drops the key.
        putIfNotNull(json, JSON_FORM_ID, form != null ? form.getRemoteID() : null);
        Project project = getProject();
        putIfNotNull(json, JSON_PROJECT_ID, project != null ? project.getRemoteID() : null);
        putIfNotNull(json, JSON_STATUS, mStatus);
        putIfNotNull(json, JSON_ASSIGNED_TO, mAssignedTo);
        putIfNotNull(json, JSON_CREATED_BY, mCreatedById);
        putIfNotNull(json, JSON_UPDATED_BY, mUpdatedById);
        // Dates go out as epoch timestamps, which parseDate accepts on the way back in.
        putIfNotNull(json, JSON_CREATED_AT, mCreatedAt != null ? DateUtils.formatEpochTimestamp(mCreatedAt) : null);
        putIfNotNull(json, JSON_UPDATED_AT, mUpdatedAt != null ? DateUtils.formatEpochTimestamp(mUpdatedAt) : null);
        if (mLocation != null) {
            // The primary location is flattened into top-level latitude, longitude, altitude and
            // horizontal_accuracy keys, the same keys loadLocation reads.
            json.putAll(saveLocation(mLocation));
        }
        // form_values is always sent, even when empty.
        json.put(JSON_FORM_VALUES, mFormValues.toJSON());
        putIfNotNull(json, JSON_RECORD_KEY, mRecordKey);
        putIfNotNull(json, JSON_RECORD_SEQUENCE, mRecordSequence);
        // saveLocation returns null for a null location, so putIfNotNull drops the key.
        putIfNotNull(json, JSON_CREATED_LOCATION, saveLocation(mCreatedLocation));
        putIfNotNull(json, JSON_UPDATED_LOCATION, saveLocation(mUpdatedLocation));
        putIfNotNull(json, JSON_CREATED_DURATION, mCreatedDuration);
        putIfNotNull(json, JSON_UPDATED_DURATION, mUpdatedDuration);
        putIfNotNull(json, JSON_EDITED_DURATION, mEditedDuration);
        return json;
    }

    /**
     * Applies the server's answer to an upload of this record (same form).
     */
    public void setJSONAttributes(Account account, HashMap<String, Object> json) {
        // Uses the cached or lazily loaded form; the other overload needs a non-null form.
        setJSONAttributes(account, getForm(), json);
    }

    /**
     * Takes every attribute from the record JSON; what the JSON lacks is cleared. The form values
     * are read against the form's elements.
     */
    public void setJSONAttributes(Account account, Form form, Map json) {
        // account and form must be non-null. mUniqueID, mNew, mSynchronized, mDraft and mTitle are
        // left untouched.
        mAccountID = account.getRowID();
        setForm(form);
        mRemoteID = JSONUtils.getString(json, JSON_ID);
        mStatus = JSONUtils.getString(json, JSON_STATUS);
        String projectID = JSONUtils.getString(json, JSON_PROJECT_ID);
        // The project is matched by remote ID among the account's live projects. For project_id
        // "p1" where p1 is soft-deleted or not stored, the lookup returns null, mProjectID becomes
        // 0 and the row stores NULL.
        Project project = TextUtils.isEmpty(projectID) ? null : Project.findByRemoteID(account, projectID);
        mProjectID = (project != null) ? project.getRowID() : 0;
        mAssignedTo = JSONUtils.getString(json, JSON_ASSIGNED_TO);
        mCreatedById = JSONUtils.getString(json, JSON_CREATED_BY);
        mUpdatedById = JSONUtils.getString(json, JSON_UPDATED_BY);
        mCreatedAt = parseDate(JSONUtils.getString(json, JSON_CREATED_AT));
        mUpdatedAt = parseDate(JSONUtils.getString(json, JSON_UPDATED_AT));
        // The primary location is read from the top level of the record JSON, matching how toJSON
        // flattens it.
        mLocation = loadLocation(json);
        mFormValues = new FormValueContainer(form.getElements(), JSONUtils.getHashMap(json, JSON_FORM_VALUES));
        mRecordKey = JSONUtils.getString(json, JSON_RECORD_KEY);
        // A missing key leaves the sequence null rather than 0.
        mRecordSequence = JSONUtils.hasKey(json, JSON_RECORD_SEQUENCE) ? JSONUtils.getLong(json, JSON_RECORD_SEQUENCE) : null;
        mCreatedLocation = loadLocation(JSONUtils.getHashMap(json, JSON_CREATED_LOCATION));
        mUpdatedLocation = loadLocation(JSONUtils.getHashMap(json, JSON_UPDATED_LOCATION));
        mCreatedDuration = JSONUtils.getInt(json, JSON_CREATED_DURATION, null);
        mUpdatedDuration = JSONUtils.getInt(json, JSON_UPDATED_DURATION, null);
        mEditedDuration = JSONUtils.getInt(json, JSON_EDITED_DURATION, null);
    }

    public String getUniqueID() {
        return mUniqueID;
    }

    @Override
    public String getIdentifier() {
        // The identifier is the remote ID, which for a locally created record equals its UUID.
        return mRemoteID;
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public Account getAccount() {
        // Looked up on every call; not cached.
        return Account.getAccount(mAccountID);
    }

    public Form getForm() {
        // Queries only when nothing is cached and mFormID is positive; a lookup returning null is
        // retried on the next call.
        if (mForm == null && mFormID > 0) {
            mForm = Form.getForm(mFormID);
        }
        return mForm;
    }

    private void setForm(Form form) {
        mForm = form;
        // form must be non-null; keeps the cache and the ID consistent.
        mFormID = form.getRowID();
    }

    /**
     * The display values of the form's title elements joined with ", ", or the stored title when
     * the form or its title elements are unavailable.
     */
    public String getTitle() {
        Form form = getForm();
        // Falls back to mTitle only when the form or values are missing; a form with no title
        // elements yields an empty string.
        if (form == null || mFormValues == null) {
            return mTitle;
        }
        StringBuilder title = new StringBuilder();
        // Null elements and empty display values are skipped and add no separator: display values
        // "Oak", "" and "North" give "Oak, North".
        for (Element element : form.getTitleElements()) {
            FormValue value = (element != null) ? mFormValues.getFormValue(element) : null;
            String display = (value != null) ? value.getDisplayValue() : null;
            if (!TextUtils.isEmpty(display)) {
                if (title.length() > 0) {
                    title.append(", ");
                }
                title.append(display);
            }
        }
        return title.toString();
    }

    public String getRecordStatus() {
        return mStatus;
    }

    public void setRecordStatus(String status) {
        mStatus = status;
    }

    /**
     * The status as a value of the form's status element (null element when the form has none).
     */
    public StatusValue getStatusValue() {
        Form form = getForm();
        StatusElement element = (form != null) ? form.getStatusElement() : null;
        // Always returns a StatusValue, wrapping the raw status even when the form has no status
        // element.
        return new StatusValue(element, mStatus);
    }

    public boolean isStatusFieldEnabled() {
        Form form = getForm();
        StatusElement element = (form != null) ? form.getStatusElement() : null;
        // False when the form cannot be loaded or has no status element.
        return element != null && element.isEnabled();
    }

    public Project getProject() {
        // 0 or less means no project, returning null without a query.
        if (mProjectID <= 0) {
            return null;
        }
        // Queried by row ID on every call and not cached; a soft-deleted project is still returned
        // since deleted_at is not checked.
        Cursor cursor = Fulcrum.getDatabase().query(Project.TABLE_NAME, null, "_id = ?",
                new String[]{String.valueOf(mProjectID)}, null, null, null);
        try {
            return cursor.moveToFirst() ? new Project(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void setProject(Project project) {
        // null clears the project by storing 0.
        mProjectID = (project != null) ? project.getRowID() : 0;
    }

    public String getAssignedTo() {
        return mAssignedTo;
    }

    public String getRecordKey() {
        return mRecordKey;
    }

    public boolean isNew() {
        return mNew;
    }

    public void setNew(boolean isNew) {
        mNew = isNew;
    }

    public boolean isSynchronized() {
        return mSynchronized;
    }

    public void setSynchronized(boolean isSynchronized) {
        mSynchronized = isSynchronized;
    }

    @Override
    public FormValueContainer getFormValues() {
        return mFormValues;
    }

    @Override
    public FormValue getFormValue(String key) {
        // Delegates to the container, which every constructor sets and loadFromFeatureState can
        // replace.
        return mFormValues.getFormValue(key);
    }

    @Override
    public void setFormValue(Element element, FormValue formValue) {
        mFormValues.setFormValue(element, formValue);
    }

    @Override
    public Location getLocation() {
        return mLocation;
    }

    @Override
    public boolean hasLocation() {
        return mLocation != null;
    }

    @Override
    public void setLocation(Location location) {
        mLocation = location;
    }

    @Override
    public LatLng getLatLng() {
        return hasLocation() ? LocationUtils.getLatLng(mLocation) : null;
    }

    @Override
    public Date getCreatedAt() {
        return mCreatedAt;
    }

    @Override
    public void setCreatedAt(Date createdAt) {
        mCreatedAt = createdAt;
    }

    @Override
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public String getCreatedById() {
        return mCreatedById;
    }

    public void setCreatedById(String createdById) {
        mCreatedById = createdById;
    }

    @Override
    public String getUpdatedById() {
        return mUpdatedById;
    }

    @Override
    public boolean isDraft() {
        return mDraft;
    }

    @Override
    public void setDraft(boolean draft) {
        mDraft = draft;
    }

    @Override
    public Location getCreatedLocation() {
        return mCreatedLocation;
    }

    @Override
    public void setCreatedLocation(Location createdLocation) {
        mCreatedLocation = createdLocation;
    }

    @Override
    public Location getUpdatedLocation() {
        return mUpdatedLocation;
    }

    @Override
    public void setUpdatedLocation(Location updatedLocation) {
        mUpdatedLocation = updatedLocation;
    }

    @Override
    public Integer getCreatedDuration() {
        return mCreatedDuration;
    }

    @Override
    public void setCreatedDuration(Integer createdDuration) {
        mCreatedDuration = createdDuration;
    }

    @Override
    public Integer getUpdatedDuration() {
        return mUpdatedDuration;
    }

    @Override
    public void setUpdatedDuration(Integer updatedDuration) {
        mUpdatedDuration = updatedDuration;
    }

    @Override
    public Integer getEditedDuration() {
        return mEditedDuration;
    }

    @Override
    public void setEditedDuration(Integer editedDuration) {
        mEditedDuration = editedDuration;
    }

    @Override
    public void loadFromFeatureState(FeatureEditState state) {
        // Copies back the editable state; account, form, project, status, assignee and sync flags
        // are left as they are, and mFormValues becomes whatever container the state returns.
        mLocation = state.getLocation();
        mCreatedAt = state.getCreatedAt();
        mUpdatedAt = state.getUpdatedAt();
        mFormValues = state.getFormValues();
        mCreatedLocation = state.getCreatedLocation();
        mUpdatedLocation = state.getUpdatedLocation();
        mCreatedDuration = state.getCreatedDuration();
        mUpdatedDuration = state.getUpdatedDuration();
        mEditedDuration = state.getEditedDuration();
        mDraft = state.isDraft();
    }

    private static void putIfNotNull(HashMap<String, Object> json, String key, Object value) {
        // Keeps absent values out of the JSON rather than sending explicit nulls.
        if (value != null) {
            json.put(key, value);
        }
    }

    private static boolean isNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column missing from the cursor reports -1, which counts as NULL here instead of
        // reaching Cursor.isNull.
        return index < 0 || cursor.isNull(index);
    }

    private static Date getDate(Cursor cursor, String column) {
        // The column holds epoch milliseconds as written by getContentValues.
        return isNull(cursor, column) ? null : new Date(CursorUtils.getLong(cursor, column));
    }

    /**
     * The server's ISO 8601 timestamps, or the epoch seconds this class writes.
     */
    private static Date parseDate(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }
        Date date = DateUtils.parseTimestampString(timestamp);
        // ISO 8601 is tried first; only when that yields null is the string read as epoch seconds.
        return (date != null) ? date : DateUtils.parseEpochTimestamp(timestamp);
    }

    /**
     * Null unless the map has both latitude and longitude; altitude and accuracy are optional.
     */
    private static Location loadLocation(Map json) {
        // A key present with a null value counts as missing, so latitude null with longitude 2.0
        // gives no location.
        if (!JSONUtils.hasKey(json, JSON_LATITUDE) || !JSONUtils.hasKey(json, JSON_LONGITUDE)
                || json.get(JSON_LATITUDE) == null || json.get(JSON_LONGITUDE) == null) {
            return null;
        }
        Location location = new Location("Unknown");
        location.setLatitude(JSONUtils.getDouble(json, JSON_LATITUDE));
        location.setLongitude(JSONUtils.getDouble(json, JSON_LONGITUDE));
        if (json.get(JSON_ALTITUDE) != null) {
            location.setAltitude(JSONUtils.getDouble(json, JSON_ALTITUDE));
        }
        if (json.get(JSON_ACCURACY) != null) {
            // Narrowed to float because Location stores accuracy as a float.
            location.setAccuracy((float) JSONUtils.getDouble(json, JSON_ACCURACY));
        }
        return location;
    }

    private static HashMap<String, Object> saveLocation(Location location) {
        // Null in gives null out, which toJSON relies on to omit created and updated locations.
        if (location == null) {
            return null;
        }
        HashMap<String, Object> json = new HashMap<>();
        json.put(JSON_LATITUDE, location.getLatitude());
        json.put(JSON_LONGITUDE, location.getLongitude());
        // Altitude and accuracy are written only when the Location reports having them, so
        // loadLocation leaves them unset on the way back.
        if (location.hasAltitude()) {
            json.put(JSON_ALTITUDE, location.getAltitude());
        }
        if (location.hasAccuracy()) {
            json.put(JSON_ACCURACY, (double) location.getAccuracy());
        }
        return json;
    }
}
