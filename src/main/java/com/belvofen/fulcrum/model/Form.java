/*
 * Models a form definition that lives as one row of the FMForms SQLite table and can also be built
 * from a JSON map or an Android Parcel. Static finders query the table, fetching the elements and
 * script columns as large columns, and hand each row to the full cursor constructor, which parses
 * the JSON-text columns into element trees, report templates, a status element, filter expressions
 * and bounding boxes. JSON input goes through setAttributesFromJSON, which keeps local-only values
 * such as the account id, record count, local thumbnail, sticky defaults, favorite flag and
 * deletion time when they are already set. getContentValues serialises the whole object back into
 * columns, while several mutators write just their own column at once through saveColumns. Lookups
 * by key or data name use lazily built element indexes that are dropped whenever the element list
 * is rebuilt from JSON.
 */
package com.belvofen.fulcrum.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.model.field.Element;
import com.belvofen.fulcrum.model.field.ElementContainer;
import com.belvofen.fulcrum.model.field.ElementFactory;
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement;
import com.belvofen.fulcrum.model.field.textual.project.ProjectElement;
import com.belvofen.fulcrum.model.field.textual.status.StatusElement;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.ElementUtils;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Form extends PersistentObject implements ElementContainer {

    /**
     * Log tag used when a local thumbnail file is deleted.
     */
    private static final String TAG = "Form";
    /**
     * Key of the expression list inside the filter JSON, used both when building FilterExpression
     * objects and when writing the filter back.
     */
    private static final String JSON_FILTER_EXPRESSIONS = "expressions";

    public static final String TABLE_NAME = "FMForms";

    @QueryField("account_id") public static final String COLUMN_ACCOUNT_ID = "account_id";
    @QueryField("name") public static final String COLUMN_NAME = "name";
    @QueryField("description") public static final String COLUMN_DESCRIPTION = "description";
    @QueryField("system_type") public static final String COLUMN_SYSTEM_TYPE = "system_type";
    public static final String COLUMN_ELEMENTS = "elements";
    @QueryField("remote_id") public static final String COLUMN_REMOTE_ID = "remote_id";
    @QueryField("remote_record_count") public static final String COLUMN_RECORD_COUNT = "remote_record_count";
    @QueryField("title_key") public static final String COLUMN_TITLE_KEY = "title_key";
    @QueryField("remote_thumbnail_path") public static final String COLUMN_REMOTE_THUMBNAIL_PATH = "remote_thumbnail_path";
    @QueryField("local_thumbnail_path") public static final String COLUMN_LOCAL_THUMBNAIL_PATH = "local_thumbnail_path";
    @QueryField("hidden_on_dashboard") public static final String COLUMN_HIDDEN_ON_DASHBOARD = "hidden_on_dashboard";
    @QueryField("geometry_types") public static final String COLUMN_GEOMETRY_TYPES = "geometry_types";
    @QueryField("geometry_required") public static final String COLUMN_GEOMETRY_REQUIRED = "geometry_required";
    @QueryField("filter_bounding_box") public static final String COLUMN_FILTER_BOUNDING_BOX = "filter_bounding_box";
    @QueryField("bounding_box") public static final String COLUMN_BOUNDING_BOX = "bounding_box";
    @QueryField("attachment_ids") public static final String COLUMN_ATTACHMENT_IDS = "attachment_ids";
    @QueryField("report_templates") public static final String COLUMN_REPORT_TEMPLATES = "report_templates";
    @QueryField("status_field") public static final String COLUMN_STATUS_FIELD = "status_field";
    @QueryField("form_links") public static final String COLUMN_FORM_LINKS = "form_links";
    public static final String COLUMN_SCRIPT = "script";
    @QueryField("sticky_defaults") public static final String COLUMN_STICKY_DEFAULTS = "sticky_defaults";
    @QueryField("projects_enabled") public static final String COLUMN_PROJECTS_ENABLED = "projects_enabled";
    @QueryField("assignment_enabled") public static final String COLUMN_ASSIGNMENT_ENABLED = "assignment_enabled";
    @QueryField("favorite") public static final String COLUMN_FAVORITE = "favorite";
    @QueryField("filter") public static final String COLUMN_FILTER = "filter";
    @QueryField("attachment_count") public static final String COLUMN_ATTACHMENT_COUNT = "attachment_count";
    @QueryField("deleted_at") public static final String COLUMN_DELETED_AT = "deleted_at";

    /**
     * Column list built by buildColumns from this class and passed as the projection to every
     * finder that builds a full Form.
     */
    public static final ArrayList<String> QUERY_COLUMNS = buildColumns(Form.class);

    private String mName;
    private String mDescription;
    private String mSystemType;
    /**
     * Raw element JSON is kept next to the built elements so toJSON and getContentValues can write
     * it back unchanged.
     */
    private ArrayList<Object> mElementsJSON;
    /**
     * Lazy cache keyed by element key; it is rebuilt on demand after setAttributesFromJSON sets it
     * to null.
     */
    private Map<String, Element> mElementIndex;
    private ArrayList<Element> mElements;
    private long mRecordCount;
    private long mAttachmentCount;
    /**
     * Keys of the elements that make up a record title, in order; stored in the database as one
     * comma-joined string.
     */
    private ArrayList<String> mTitleKeys;
    private String mRemoteID;
    private String mRemotePath;
    private String mLocalPath;
    private boolean mHiddenOnDashboard;
    /**
     * Starts empty; the cursor constructor appends to it, and setAttributesFromJSON clears it
     * before refilling.
     */
    private ArrayList<String> mGeometryTypes = new ArrayList<>();
    private boolean mGeometryRequired;
    /**
     * Expected to hold four values in the order south-west latitude, south-west longitude,
     * north-east latitude, north-east longitude, as read by filterRecordBounds.
     */
    private ArrayList<Double> mFilterBoundingBox = new ArrayList<>();
    /**
     * Same four-value layout as the filter box, read by recordBounds.
     */
    private ArrayList<Double> mBoundingBox = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> mAttachmentIds = new ArrayList<>();
    /**
     * Lazy cache keyed by data name, reset together with mElementIndex.
     */
    private Map<String, Element> mElementByDataNameIndex;
    private ArrayList<Object> mReportTemplatesJSON;
    private ArrayList<ReportTemplate> mReportTemplates;
    private HashMap<String, Object> mFormLinks;
    private HashMap<String, Object> mStatusJSON;
    private StatusElement mStatusElement;
    private ProjectElement mProjectElement;
    /**
     * Final map that is filled and edited in place and never reassigned, so callers of
     * getStickyDefaults see later changes.
     */
    private final HashMap<String, Object> mStickyDefaults = new HashMap<>();
    private String mScript;
    private boolean mProjectsEnabled;
    private boolean mAssignmentEnabled;
    private Date mDeletedAt;
    /**
     * Nullable: null means the favorite flag is still unknown, which lets setAttributesFromJSON
     * fill it; isFavoriteEnabled treats null as false.
     */
    private Boolean mFavoriteFormEnabled;
    private long mAccountID;
    /**
     * Only the full cursor constructor sets this to true; JSON and parcel construction leave the
     * default false.
     */
    private boolean mFilterExpressionsEnabled;
    private HashMap<String, Object> mFilterJSON;
    private ArrayList<FilterExpression> mFilterExpressions;
    /**
     * Each override field is null unless a setter supplies a value; the matching getter then falls
     * back to a fixed default or, for auto-sync, to the user settings.
     */
    private Boolean mOverrideAutoSyncEnabled;
    private Boolean mOverrideAutoLocationEnabled;
    private Double mOverrideAutoLocationMinimumAccuracy;
    private Boolean mOverrideManualLocationEnabled;
    private Boolean mOverrideMediaGalleryEnabled;
    private Boolean mOverrideMediaCaptureEnabled;
    private Boolean mOverrideDraftsEnabled;
    private Boolean mOverrideEditLocationsEnabled;
    private Boolean mOverrideEditDurationsEnabled;
    private String mOverridePhotoQuality;
    private String mOverrideVideoQuality;

    /**
     * Cache filled on the first getAccount call with a non-zero account id.
     */
    private Account mAccount;

    /**
     * Full row constructor; the cursor must come from a query that includes the large elements and
     * script columns. An IOException from any JSON parse ends the sequence at that step and is
     * only logged, so every field after it keeps its default value.
     */
    public Form(Cursor cursor, SQLiteDatabase database) {
        super(cursor);

        try {
            mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
            mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
            mName = CursorUtils.getString(cursor, COLUMN_NAME);
            mDescription = CursorUtils.getString(cursor, COLUMN_DESCRIPTION);
            mSystemType = CursorUtils.getString(cursor, COLUMN_SYSTEM_TYPE);
            // Elements are read back through the database by fetchLargeColumn instead of straight
            // from the cursor, then parsed into a raw list and built into Element objects.
            String elementJSON = CursorUtils.fetchLargeColumn(database, TABLE_NAME, cursor, COLUMN_ELEMENTS);
            mElementsJSON = JSONUtils.arrayFromJSON(elementJSON);
            mElements = buildElements(mElementsJSON);
            mRecordCount = CursorUtils.getInt(cursor, COLUMN_RECORD_COUNT);
            mAttachmentCount = CursorUtils.getInt(cursor, COLUMN_ATTACHMENT_COUNT);
            // The comma-joined title key column is split back into a list; empty pieces are
            // dropped.
            mTitleKeys = processCursorForTitles(CursorUtils.getString(cursor, COLUMN_TITLE_KEY));
            mRemotePath = CursorUtils.getString(cursor, COLUMN_REMOTE_THUMBNAIL_PATH);
            mLocalPath = CursorUtils.getString(cursor, COLUMN_LOCAL_THUMBNAIL_PATH);
            mHiddenOnDashboard = CursorUtils.getBoolean(cursor, COLUMN_HIDDEN_ON_DASHBOARD);
            // Geometry types, filter box, bounding box and attachment ids are stored as JSON
            // arrays; a null parse result leaves the matching list empty.
            ArrayList<Object> geometryTypes = JSONUtils.arrayFromJSON(CursorUtils.getString(cursor, COLUMN_GEOMETRY_TYPES));
            if (geometryTypes != null) {
                for (int i = 0; i < geometryTypes.size(); i++) {
                    String geometryType = JSONUtils.getString(geometryTypes, i);
                    mGeometryTypes.add(geometryType);
                }
            }
            mGeometryRequired = CursorUtils.getBoolean(cursor, COLUMN_GEOMETRY_REQUIRED);
            mReportTemplatesJSON = JSONUtils.arrayFromJSON(CursorUtils.getString(cursor, COLUMN_REPORT_TEMPLATES));
            mReportTemplates = buildReportTemplates(mReportTemplatesJSON);
            mFormLinks = JSONUtils.objectFromJSON(CursorUtils.getString(cursor, COLUMN_FORM_LINKS));
            mStatusJSON = JSONUtils.objectFromJSON(CursorUtils.getString(cursor, COLUMN_STATUS_FIELD));
            mStatusElement = buildStatusElement(mStatusJSON);
            // The project element is built lazily by getProjectElement, so any earlier one is
            // discarded here.
            mProjectElement = null;
            HashMap<String, Object> stickyDefaults = JSONUtils.objectFromJSON(CursorUtils.getString(cursor, COLUMN_STICKY_DEFAULTS));
            if (stickyDefaults != null) {
                mStickyDefaults.putAll(stickyDefaults);
            }
            mScript = CursorUtils.fetchLargeColumn(database, TABLE_NAME, cursor, COLUMN_SCRIPT);
            mProjectsEnabled = CursorUtils.getBoolean(cursor, COLUMN_PROJECTS_ENABLED);
            mAssignmentEnabled = CursorUtils.getBoolean(cursor, COLUMN_ASSIGNMENT_ENABLED);
            // A NULL deleted_at leaves mDeletedAt null, which is how a live form is represented;
            // otherwise the column holds epoch milliseconds.
            final int deletedAtIndex = cursor.getColumnIndex(COLUMN_DELETED_AT);
            if (!cursor.isNull(deletedAtIndex)) {
                mDeletedAt = new Date(cursor.getLong(deletedAtIndex));
            }
            mFavoriteFormEnabled = CursorUtils.getBoolean(cursor, COLUMN_FAVORITE);
            mFilterJSON = JSONUtils.objectFromJSON(CursorUtils.getString(cursor, COLUMN_FILTER));
            mFilterExpressions = buildFilterExpressions(mFilterJSON);
            // Filter expressions are switched on for every form loaded from a full row.
            mFilterExpressionsEnabled = true;
            ArrayList<Object> filterBoundingBox = JSONUtils.arrayFromJSON(CursorUtils.getString(cursor, COLUMN_FILTER_BOUNDING_BOX));
            if (filterBoundingBox != null) {
                for (int i = 0; i < filterBoundingBox.size(); i++) {
                    Double filterBound = JSONUtils.getDouble(filterBoundingBox, i);
                    mFilterBoundingBox.add(filterBound);
                }
            }
            ArrayList<Object> boundingBox = JSONUtils.arrayFromJSON(CursorUtils.getString(cursor, COLUMN_BOUNDING_BOX));
            if (boundingBox != null) {
                for (int i = 0; i < boundingBox.size(); i++) {
                    Double bound = JSONUtils.getDouble(boundingBox, i);
                    mBoundingBox.add(bound);
                }
            }
            ArrayList<Object> attachmentIds = JSONUtils.arrayFromJSON(CursorUtils.getString(cursor, COLUMN_ATTACHMENT_IDS));
            if (attachmentIds != null) {
                for (int i = 0; i < attachmentIds.size(); i++) {
                    HashMap<String, Object> attachmentId = JSONUtils.getHashMap(attachmentIds, i);
                    mAttachmentIds.add(attachmentId);
                }
            }
        } catch (IOException exception) {
            FulcrumLogger.log(exception);
        }
    }

    /**
     * Light constructor that reads only the remote id, name and local thumbnail path; every other
     * field stays at its default, for example null element, title and filter lists.
     */
    public Form(Cursor cursor) {
        super(cursor);

        mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
        mName = CursorUtils.getString(cursor, COLUMN_NAME);
        mLocalPath = CursorUtils.getString(cursor, COLUMN_LOCAL_THUMBNAIL_PATH);
    }

    /**
     * Looks up a live form by local row id, skipping soft-deleted rows.
     */
    public static Form getForm(long rowID) {
        return getForm(rowID, true);
    }

    /**
     * Returns null when no row matches. With excludeDeleted the where clause becomes "_id = ? AND
     * deleted_at IS NULL" with the row id as its single argument.
     */
    public static Form getForm(long rowID, boolean excludeDeleted) {
        SQLiteDatabase db = Fulcrum.getDatabase();
        Form form;

        List<String> whereArgs = new ArrayList<>();
        List<String> where = new ArrayList<>();
        where.add("_id = ?");
        whereArgs.add(String.valueOf(rowID));
        if (excludeDeleted) {
            where.add(String.format("%s IS NULL", Form.COLUMN_DELETED_AT));
        }

        Cursor cursor = CursorUtils.queryTableWithLargeColumns(
                db,
                TABLE_NAME,
                QUERY_COLUMNS,
                Arrays.asList(Form.COLUMN_ELEMENTS, Form.COLUMN_SCRIPT),
                TextUtils.join(" AND ", where),
                whereArgs.toArray(new String[whereArgs.size()]),
                null);

        // After moveToFirst, isAfterLast is true only for an empty result, which is how the
        // no-match case is detected.
        cursor.moveToFirst();

        if (cursor.isAfterLast()) {
            form = null;
        } else {
            form = new Form(cursor, db);
        }

        // The cursor is closed before returning, because the Form has already copied everything it
        // needs.
        cursor.close();

        return form;
    }

    /**
     * Looks up a live form by account and server id.
     */
    public static Form getForm(final Account account, String remoteID) {
        return getForm(account, remoteID, true);
    }

    /**
     * Returns null without touching the database when the account is null or the remote id is null
     * or empty. Otherwise the clause is "account_id = ? AND remote_id = ?" plus the deleted_at
     * test, bound to the account row id and the remote id.
     */
    public static Form getForm(final Account account, String remoteID, boolean excludeDeleted) {
        Form form = null;

        if (account != null && !TextUtils.isEmpty(remoteID)) {
            SQLiteDatabase database = Fulcrum.getDatabase();

            List<String> whereArgs = new ArrayList<>();
            List<String> where = new ArrayList<>();
            where.add(COLUMN_ACCOUNT_ID + " = ?");
            whereArgs.add(String.valueOf(account.getRowID()));
            where.add(COLUMN_REMOTE_ID + " = ?");
            whereArgs.add(remoteID);
            if (excludeDeleted) {
                where.add(String.format("%s IS NULL", Form.COLUMN_DELETED_AT));
            }

            Cursor cursor = CursorUtils.queryTableWithLargeColumns(
                    database,
                    TABLE_NAME,
                    QUERY_COLUMNS,
                    Arrays.asList(Form.COLUMN_ELEMENTS, Form.COLUMN_SCRIPT),
                    TextUtils.join(" AND ", where),
                    whereArgs.toArray(new String[whereArgs.size()]),
                    null);

            cursor.moveToFirst();

            if (!cursor.isAfterLast()) {
                form = new Form(cursor, database);
            }

            cursor.close();
        }

        return form;
    }

    /**
     * All live forms of the account, ordered by name.
     */
    public static ArrayList<Form> getForms(Account account) {
        return getForms(account.getRowID(), Fulcrum.getDatabase(), true);
    }

    /**
     * An accountId of zero or less drops the account test, so the query spans every account; with
     * excludeDeleted false as well, the where clause is empty and every row is returned. Rows come
     * back sorted by name ascending, one full Form each.
     */
    public static ArrayList<Form> getForms(long accountId, SQLiteDatabase database, boolean excludeDeleted) {
        ArrayList<Form> forms = new ArrayList<>();

        List<String> whereArgs = new ArrayList<>();
        List<String> where = new ArrayList<>();
        if (accountId > 0) {
            where.add(COLUMN_ACCOUNT_ID + " = ?");
            whereArgs.add(String.valueOf(accountId));
        }
        if (excludeDeleted) {
            where.add(String.format("%s IS NULL", Form.COLUMN_DELETED_AT));
        }

        Cursor cursor = CursorUtils.queryTableWithLargeColumns(
                database,
                TABLE_NAME,
                QUERY_COLUMNS,
                Arrays.asList(Form.COLUMN_ELEMENTS, Form.COLUMN_SCRIPT),
                TextUtils.join(" AND ", where),
                whereArgs.toArray(new String[whereArgs.size()]),
                COLUMN_NAME + " ASC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            forms.add(new Form(cursor, database));
            cursor.moveToNext();
        }

        cursor.close();

        return forms;
    }

    /**
     * Returns a raw cursor over the given columns for a dashboard-style list, or null when the
     * account is null; the caller owns the cursor and must close it. A non-empty formName matches
     * anywhere in the name, so "tree" becomes the LIKE pattern "%tree%". Hidden, deleted and
     * system-typed forms are always left out.
     */
    public static Cursor getFormsCursor(
            Account account,
            SQLiteDatabase database,
            String[] columns,
            String formName,
            boolean showFavoritesOnly) {
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();

        if (account == null) {
            return null;
        } else {
            where.add(COLUMN_ACCOUNT_ID + " = ?");
            whereArgs.add(String.valueOf(account.getRowID()));
        }

        if (!TextUtils.isEmpty(formName)) {
            where.add(COLUMN_NAME + " LIKE ?");
            whereArgs.add("%" + formName + "%");
        }

        if (showFavoritesOnly) {
            where.add(COLUMN_FAVORITE + " = 1");
        }

        where.add(COLUMN_HIDDEN_ON_DASHBOARD + " = 0");
        where.add(COLUMN_DELETED_AT + " IS NULL");
        where.add(COLUMN_SYSTEM_TYPE + " IS NULL");
        return database.query(TABLE_NAME, columns, TextUtils.join(" AND ", where), whereArgs.toArray(new String[whereArgs.size()]), null, null, COLUMN_NAME + " ASC");
    }

    /**
     * Orders the account's live forms so that a form targeted by record link fields comes before
     * the forms that link to it.
     */
    public static ArrayList<Form> getFormsSortedByDependencies(Account account) {
        return getFormsSortedByDependenciesRecursive(getForms(account), null, null);
    }

    /**
     * Depth-first ordering over record link targets. Each call collects the forms among its input
     * that are linked to, each once; every such form not yet visited is inserted at the front of
     * sorted, and the call recurses on that target list so their own targets land in front of
     * them. Forms that are never visited as targets are appended last in input order. Example: A
     * links to B and B links to C gives targets [B, C]; B goes in front, then the recursion puts C
     * in front of it, and A is appended, so the result is [C, B, A].
     */
    public static ArrayList<Form> getFormsSortedByDependenciesRecursive(final ArrayList<Form> forms, ArrayList<Form> sorted, HashSet<String> visited) {
        final ArrayList<Form> localSorted = new ArrayList<>();
        final HashSet<String> dependencies = new HashSet<>();
        final HashMap<String, Form> localForms = new HashMap<>();

        for (final Form form : forms) {
            localForms.put(form.getRemoteID(), form);
        }

        if (visited == null) {
            visited = new HashSet<>();
        }

        if (sorted == null) {
            sorted = new ArrayList<>();
        }

        for (final Form form : forms) {
            // Searches the whole element index, so link fields nested inside other elements count
            // as well.
            final ArrayList<Element> links = form.getElementsOfType("RecordLinkField");
            for (final Element link : links) {
                final RecordLinkElement rel = (RecordLinkElement) link;
                // The dependencies set keeps a form that is linked from several places from being
                // listed twice in this call.
                if (!dependencies.contains(rel.getFormID())) {
                    final Form rform = localForms.get(rel.getFormID());
                    // Targets that are not in the given list, such as forms of other accounts, are
                    // ignored.
                    if (rform != null) {
                        localSorted.add(rform);
                        dependencies.add(rform.getRemoteID());
                    }
                }
            }
        }

        for (final Form lform : localSorted) {
            // Recursion only follows a form that was not visited before, and it marks that form
            // first, so each form is expanded at most once; this also stops cycles such as A and B
            // linking to each other.
            if (!visited.contains(lform.getRemoteID())) {
                // Inserting at index 0 places forms found deeper in the recursion ahead of the
                // ones that led to them.
                sorted.add(0, lform);
                visited.add(lform.getRemoteID());
                getFormsSortedByDependenciesRecursive(localSorted, sorted, visited);
            }
        }

        // Forms that were not reached as link targets keep their input order at the end.
        for (final Form form : forms) {
            if (!visited.contains(form.getRemoteID())) {
                sorted.add(form);
                visited.add(form.getRemoteID());
            }
        }

        return sorted;
    }

    /**
     * Soft-deletes by stamping deleted_at with the current time on every form whose remote id is
     * not in the list. A null account removes the account test and a null list removes the id
     * test, so both null stamps every row; already-deleted rows matching the clause get a new
     * timestamp too.
     */
    public static void truncate(ArrayList<String> remoteIDS, Account account) {

        final SQLiteDatabase database = Fulcrum.getDatabase();
        List<String> where = new ArrayList<>();
        List<String> whereArgs = new ArrayList<>();
        if (account != null) {
            where.add(COLUMN_ACCOUNT_ID + " = ?");
            whereArgs.add(String.valueOf(account.getRowID()));
        }
        if (remoteIDS != null) {
            final StringBuilder notIn = new StringBuilder();

            notIn.append(COLUMN_REMOTE_ID + " NOT IN (");

            for (int i = 0; i < remoteIDS.size(); i++) {
                if (i > 0) {
                    notIn.append(", ");
                }
                // Ids are quoted with sqlEscapeString and written straight into the SQL instead of
                // bound; for ids "a" and "b" the clause reads "remote_id NOT IN ('a', 'b')".
                notIn.append(DatabaseUtils.sqlEscapeString(String.valueOf(remoteIDS.get(i))));
            }
            notIn.append(")");

            where.add(notIn.toString());
        }

        final ContentValues values = new ContentValues();
        values.put(COLUMN_DELETED_AT, System.currentTimeMillis());

        database.update(TABLE_NAME, values, TextUtils.join(" AND ", where), whereArgs.toArray(new String[whereArgs.size()]));
    }

    /**
     * Clears the stored sticky defaults of every form in the account by writing SQL NULL; Form
     * objects already in memory keep their own maps. The account must be non-null.
     */
    public static void resetStickyDefaults(final Account account) {
        final SQLiteDatabase database = Fulcrum.getDatabase();
        final ContentValues values = new ContentValues();
        values.putNull(COLUMN_STICKY_DEFAULTS);
        database.update(TABLE_NAME, values, COLUMN_ACCOUNT_ID + " = ?", new String[]{String.valueOf(account.getRowID())});
    }

    /**
     * Thumbnail files for forms go into the shared thumbnails data directory under the given file
     * name.
     */
    public File generateStorageLocation(Context context, String fileName) {
        return new File(FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.thumbnails), fileName);
    }

    /**
     * Builds a form purely from a JSON map. Because every field starts at its default, each
     * keep-if-set guard in setAttributesFromJSON takes the JSON value.
     */
    public Form(Map<String, Object> jsonObject) {
        setAttributesFromJSON(jsonObject);
    }

    /**
     * Reads the superclass state first and then the single JSON string written by writeToParcel;
     * the read order must mirror the write order.
     */
    private Form(Parcel in) {
        super(in);

        try {
            setAttributesFromJSON(JSONUtils.objectFromJSON(in.readString()));
        } catch (IOException exception) {
            FulcrumLogger.log(exception);
        }
    }

    /**
     * Parcelable creator required by Android to rebuild Form objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {
        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The whole form travels as one toJSON string, whose *_local keys carry local-only values
        // back through setAttributesFromJSON. Values that toJSON omits, such as the override
        // fields and the attachment count, are not carried across, and projects_enabled and
        // assignment_enabled fall back to true on the receiving side.
        out.writeString(JSONUtils.toJSONString(toJSON()));
    }

    public ArrayList<Element> getElements() {
        return mElements;
    }

    /**
     * Returns null when no element in the key index has this key.
     */
    public Element getElement(String key) {
        return getElementIndex().get(key);
    }

    public Element getElementByDataName(String dataName) {
        return getElementByDataNameIndex().get(dataName);
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public long getAccountID() {
        return mAccountID;
    }

    /**
     * Loads the account once and caches it; an account id of zero yields null. setAccount changes
     * only the id, not this cache.
     */
    public Account getAccount() {
        if (mAccount != null) {
            return mAccount;
        } else if (mAccountID != 0) {
            mAccount = Account.getAccount(mAccountID);
        }
        return mAccount;
    }

    public String getName() {
        return mName;
    }

    public String getSystemType() {
        return mSystemType;
    }

    public long getAttachmentCount() {
        return mAttachmentCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public ArrayList<String> getTitleKeys() {
        return mTitleKeys;
    }

    /**
     * The array has one slot per title key in the same order; a key with no matching element
     * leaves a null slot.
     */
    public Element[] getTitleElements() {
        Element[] elements = new Element[mTitleKeys.size()];

        int i = 0;
        for (String key : getTitleKeys()) {
            elements[i] = getElement(key);
            i++;
        }

        return elements;
    }

    public long getRecordCount() {
        return mRecordCount;
    }

    /**
     * True when at least one geometry type is set; JSON without a geometry_types array defaults to
     * "Point", while an empty array turns geometry off.
     */
    public boolean isGeometryEnabled() {
        return !getGeometryTypes().isEmpty();
    }

    public boolean isGeometryRequired() {
        return mGeometryRequired;
    }

    /**
     * Returns null when the remote path is null, empty or not a valid URL; the malformed case is
     * logged.
     */
    public URL getRemoteThumbnailPath() {
        if (!TextUtils.isEmpty(mRemotePath)) {
            try {
                return new URL(mRemotePath);
            } catch (MalformedURLException exception) {
                FulcrumLogger.log(exception);
            }
        }

        return null;
    }

    public void setLocalThumbnailPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getLocalThumbnailPath() {
        return mLocalPath;
    }

    /**
     * Removes the thumbnail file if it exists and then always clears the path, even when deletion
     * fails. A null path throws inside the try and is only logged. The cleared path lives only in
     * memory until the row is saved.
     */
    public void deleteLocalThumbnail() {
        String path = getLocalThumbnailPath();
        try {
            File file = new File(path);
            if (file.exists()) {
                FulcrumLogger.log(TAG, "deleting " + path);
                FileUtils.delete(file);
            }
        } catch (Exception exception) {
            FulcrumLogger.log(exception);
        }

        setLocalThumbnailPath(null);
    }

    public ArrayList<String> getGeometryTypes() {
        return mGeometryTypes;
    }

    /**
     * Returns null for an empty box. Otherwise indexes 0 to 3 must be present: the box [40.0,
     * -75.0, 41.0, -74.0] yields south-west (40, -75) and north-east (41, -74).
     */
    public LatLngBounds recordBounds() {
        LatLngBounds bounds = null;

        if (!mBoundingBox.isEmpty()) {
            final LatLng swPoint = new LatLng(mBoundingBox.get(0), mBoundingBox.get(1));
            final LatLng nePoint = new LatLng(mBoundingBox.get(2), mBoundingBox.get(3));

            bounds = new LatLngBounds(swPoint, nePoint);
        }

        return bounds;
    }

    public ArrayList<Double> getBoundingBox() {
        return mBoundingBox;
    }

    public ArrayList<HashMap<String, Object>> getAttachmentIds() {
        return mAttachmentIds;
    }

    /**
     * Same four-value reading as recordBounds, applied to the user's filter box.
     */
    public LatLngBounds filterRecordBounds() {
        LatLngBounds bounds = null;

        if (!mFilterBoundingBox.isEmpty()) {
            final LatLng swPoint = new LatLng(mFilterBoundingBox.get(0), mFilterBoundingBox.get(1));
            final LatLng nePoint = new LatLng(mFilterBoundingBox.get(2), mFilterBoundingBox.get(3));

            bounds = new LatLngBounds(swPoint, nePoint);
        }

        return bounds;
    }

    public ArrayList<Double> getFilterBoundingBox() {
        return mFilterBoundingBox;
    }

    /**
     * Produces the map that setAttributesFromJSON reads back, so the key names on both sides must
     * stay in step. Local-only values use *_local keys.
     */
    public HashMap<String, Object> toJSON() {
        HashMap<String, Object> jsonFormat = new HashMap<>();

        jsonFormat.put("id", getRemoteID());
        jsonFormat.put("account_id_local", getAccountID());
        jsonFormat.put("name", getName());
        jsonFormat.put("description", getDescription());
        jsonFormat.put("system_type", getSystemType());
        jsonFormat.put("elements", mElementsJSON);
        jsonFormat.put("record_count_local", getRecordCount());
        jsonFormat.put("title_field_keys", getTitleKeys());
        jsonFormat.put("image_thumbnail", mRemotePath);
        jsonFormat.put("image_thumbnail_local", getLocalThumbnailPath());
        jsonFormat.put("hidden_on_dashboard", isHiddenOnDashboard());
        jsonFormat.put("geometry_types", getGeometryTypes());
        jsonFormat.put("geometry_required", isGeometryRequired());
        jsonFormat.put("bounding_box", getBoundingBox());
        jsonFormat.put("attachment_ids", getAttachmentIds());
        jsonFormat.put("report_templates", mReportTemplatesJSON);
        jsonFormat.put("status_field", mStatusJSON);
        jsonFormat.put("form_links", mFormLinks);
        jsonFormat.put("sticky_defaults_local", getStickyDefaults());
        jsonFormat.put("script", getScript());
        // The value -1 marks a live form; setAttributesFromJSON treats any negative value as not
        // deleted.
        jsonFormat.put("deleted_at_local", mDeletedAt == null ? -1 : mDeletedAt.getTime());
        jsonFormat.put("favorite", isFavoriteEnabled());
        jsonFormat.put("filter", mFilterJSON);
        jsonFormat.put("filter_bounding_box", getFilterBoundingBox());

        return jsonFormat;
    }

    public StatusElement getStatusElement() {
        return mStatusElement;
    }

    public ProjectElement getProjectElement() {
        if (mProjectsEnabled && mProjectElement == null) {
            HashMap<String, Object> elementConstructor = new HashMap<>();
            elementConstructor.put("key", "@project");
            elementConstructor.put("label", "Project");
            elementConstructor.put("data_name", "project");
            elementConstructor.put("disabled", false);
            elementConstructor.put("hidden", false);
            mProjectElement = new ProjectElement(null, elementConstructor);
        }
        return mProjectElement;
    }

    public List<ReportTemplate> getReportTemplates() {
        return mReportTemplates;
    }

    /**
     * Every filter mutator changes the in-memory list and then calls setFilterExpressions, which
     * rewrites mFilterJSON and saves the filter column. The list must be non-null, which holds
     * after either full constructor but not after the light cursor constructor.
     */
    public void addFilterExpression(final FilterExpression filterExpression) {
        mFilterExpressions.add(filterExpression);
        setFilterExpressions(mFilterExpressions);
    }

    public void addFilterExpressions(final ArrayList<FilterExpression> filterExpressions) {
        mFilterExpressions.addAll(filterExpressions);
        setFilterExpressions(mFilterExpressions);
    }

    public void clearFilterExpressions() {
        mFilterExpressions.clear();
        setFilterExpressions(mFilterExpressions);
    }

    public boolean hasFilterExpressions() {
        return !getFilterExpressions().isEmpty();
    }

    /**
     * Rebuilds the list from the stored filter JSON when it is empty. After clearFilterExpressions
     * the JSON still holds an empty expression list, so the rebuild yields an empty list again.
     */
    public ArrayList<FilterExpression> getFilterExpressions() {
        if (mFilterExpressions == null) {
            mFilterExpressions = new ArrayList<>();
        }
        if (mFilterExpressions.isEmpty() && mFilterJSON != null) {
            mFilterExpressions = buildFilterExpressions(mFilterJSON);
        }
        return mFilterExpressions;
    }

    public void removeFilterExpression(final FilterExpression filterExpression) {
        mFilterExpressions.remove(filterExpression);
        setFilterExpressions(mFilterExpressions);
    }

    /**
     * The index must be within the current list; set throws otherwise.
     */
    public void replaceFilterExpression(final int filterExpressionIndex, final FilterExpression filterExpression) {
        mFilterExpressions.set(filterExpressionIndex, filterExpression);
        setFilterExpressions(mFilterExpressions);
    }

    /**
     * Copies every attribute from a server or parcel JSON map and rebuilds the elements,
     * templates, status element and filter expressions. Local-only values (account id, record
     * count, local thumbnail, sticky defaults, favorite, deletion time) are taken from JSON only
     * while they are still unset, so reloading server data does not overwrite them.
     */
    public void setAttributesFromJSON(Map<String, Object> jsonObject) {
        mRemoteID = JSONUtils.getString(jsonObject, "id");
        // An account id of zero means none has been assigned yet.
        if (mAccountID == 0) {
            mAccountID = JSONUtils.getLong(jsonObject, "account_id_local");
        }
        mName = JSONUtils.getString(jsonObject, "name");
        mDescription = JSONUtils.getString(jsonObject, "description");
        mSystemType = JSONUtils.getString(jsonObject, "system_type");
        mElementsJSON = JSONUtils.getArrayList(jsonObject, "elements");
        mElements = buildElements(mElementsJSON);
        // A record count of zero is treated as unset, so a form with a counted zero can still take
        // the JSON value.
        if (mRecordCount == 0) {
            mRecordCount = JSONUtils.getLong(jsonObject, "record_count_local");
        }
        mTitleKeys = processJSONForTitles(jsonObject);
        mRemotePath = JSONUtils.getString(jsonObject, "image_thumbnail");
        if (mLocalPath == null) {
            mLocalPath = JSONUtils.getString(jsonObject, "image_thumbnail_local");
        }
        mHiddenOnDashboard = JSONUtils.getBoolean(jsonObject, "hidden_on_dashboard");
        // Cleared first, because this method can run on an existing form. Empty strings in the
        // array are skipped.
        mGeometryTypes.clear();
        ArrayList<Object> geometryTypes = JSONUtils.getArrayList(jsonObject, "geometry_types");
        if (geometryTypes != null) {
            for (int i = 0; i < geometryTypes.size(); i++) {
                String geometryType = JSONUtils.getString(geometryTypes, i);
                if (!TextUtils.isEmpty(geometryType)) {
                    getGeometryTypes().add(geometryType);
                }
            }
        } else {
            getGeometryTypes().add("Point");
        }

        // Missing geometry_required counts as false.
        mGeometryRequired = JSONUtils.getBoolean(jsonObject, "geometry_required", false);
        mReportTemplatesJSON = JSONUtils.getArrayList(jsonObject, "report_templates");
        mReportTemplates = buildReportTemplates(mReportTemplatesJSON);
        mStatusJSON = JSONUtils.getHashMap(jsonObject, "status_field");
        mStatusElement = buildStatusElement(mStatusJSON);
        mFormLinks = JSONUtils.getHashMap(jsonObject, "form_links");
        mProjectElement = null;
        // The JSON sticky defaults are used only while the in-memory map is empty, so defaults
        // collected on this device win.
        if (mStickyDefaults.size() < 1) {
            HashMap<String, Object> stickyDefaults = JSONUtils.getHashMap(jsonObject, "sticky_defaults_local");
            if (stickyDefaults != null && stickyDefaults.size() > 0) {
                mStickyDefaults.putAll(stickyDefaults);
            }
        }
        mScript = JSONUtils.getString(jsonObject, "script");
        // Both flags default to true when the key is missing.
        mProjectsEnabled = JSONUtils.getBoolean(jsonObject, "projects_enabled", true);
        mAssignmentEnabled = JSONUtils.getBoolean(jsonObject, "assignment_enabled", true);
        if (mFavoriteFormEnabled == null) {
            mFavoriteFormEnabled = JSONUtils.getBoolean(jsonObject, "favorite");
        }
        mFilterJSON = JSONUtils.getHashMap(jsonObject, "filter");
        mFilterExpressions = buildFilterExpressions(mFilterJSON);
        ArrayList<Object> filterBoundingBox = JSONUtils.getArrayList(jsonObject, "filter_bounding_box");
        // The filter box, the bounding box and the attachment ids are replaced only when their key
        // is present; a missing key keeps the current values.
        if (filterBoundingBox != null) {
            mFilterBoundingBox.clear();
            for (int i = 0; i < filterBoundingBox.size(); i++) {
                Double filterBound = JSONUtils.getDouble(filterBoundingBox, i);
                mFilterBoundingBox.add(filterBound);
            }
        }
        // mElements was just rebuilt, so both lookup caches are dropped and rebuilt on the next
        // lookup.
        mElementIndex = null;
        mElementByDataNameIndex = null;
        if (mDeletedAt == null) {
            // -1 is the missing-value default, so an absent key and the -1 written by toJSON both
            // leave the form live.
            long deletedAtMilliseconds = JSONUtils.getLong(jsonObject, "deleted_at_local", -1);
            mDeletedAt = (deletedAtMilliseconds >= 0) ? new Date(deletedAtMilliseconds) : null;
        }
        ArrayList<Object> boundingBox = JSONUtils.getArrayList(jsonObject, "bounding_box");
        if (boundingBox != null) {
            mBoundingBox.clear();
            for (int i = 0; i < boundingBox.size(); i++) {
                Double bound = JSONUtils.getDouble(boundingBox, i);
                mBoundingBox.add(bound);
            }
        }
        setAttachmentIdAttributeFromJson(jsonObject);
    }

    /**
     * Replaces the attachment list only when the map has an attachment_ids array; entries are
     * taken one by one as maps.
     */
    public void setAttachmentIdAttributeFromJson(Map<String, Object> jsonObject) {
        ArrayList<Object> attachmentIds = JSONUtils.getArrayList(jsonObject, "attachment_ids");
        if (attachmentIds != null) {
            mAttachmentIds.clear();
            for (int i = 0; i < attachmentIds.size(); i++) {
                HashMap<String, Object> attachmentIdForForm = JSONUtils.getHashMap(attachmentIds, i);
                mAttachmentIds.add(attachmentIdForForm);
            }
        }
    }

    /**
     * Same parsing as setAttachmentIdAttributeFromJson, but returns a fresh list and leaves the
     * form unchanged; a missing key gives an empty list.
     */
    public ArrayList<HashMap<String, Object>> getAttachmentIdsFromJSON(Map<String, Object> jsonObject) {
        ArrayList<HashMap<String, Object>> attachmentIds = new ArrayList<>();
        ArrayList<Object> allAttachmentIds = JSONUtils.getArrayList(jsonObject, "attachment_ids");
        if (allAttachmentIds != null) {
            for (int i = 0; i < allAttachmentIds.size(); i++) {
                attachmentIds.add(JSONUtils.getHashMap(allAttachmentIds, i));
            }
        }
        return attachmentIds;
    }

    public HashMap<String, Object> getFormLinks() {
        return mFormLinks;
    }

    /**
     * A null account resets the id to zero, which getAccount and setAttributesFromJSON treat as
     * unassigned.
     */
    public void setAccount(Account account) {
        if (account != null) {
            mAccountID = account.getRowID();
        } else {
            mAccountID = 0;
        }
    }

    /**
     * Stores the caller's list itself, so a later clear in setAttachmentIdAttributeFromJson also
     * empties the caller's list.
     */
    public void setAttachmentIds(ArrayList<HashMap<String, Object>> attachmentIds) {
        mAttachmentIds = attachmentIds;
    }

    /**
     * Returns null for a null element, an element without a parent key, or a parent key that is
     * not in the key index.
     */
    public Element getParentElement(final Element element) {
        if (element == null) {
            return null;
        }

        final String parentKey = element.getParentKey();

        if (parentKey == null) {
            return null;
        }

        return getElement(parentKey);
    }

    /**
     * Walks up the parent chain and returns true at the first hidden element; a top-level element
     * returns its own flag. For example, a visible field inside a hidden section yields true. The
     * element must be non-null.
     */
    public boolean elementHasHiddenParent(final Element element) {
        final Element parent = getParentElement(element);

        if (parent != null && !element.isHidden()) {
            return elementHasHiddenParent(parent);
        } else {
            return element.isHidden();
        }
    }

    /**
     * Same walk as elementHasHiddenParent: true when the element or any ancestor keeps its value
     * while conditionally hidden.
     */
    public boolean isElementPreserved(final Element element) {
        final Element parent = getParentElement(element);

        if (parent != null && !element.preserveValueWhenConditionallyHidden()) {
            return isElementPreserved(parent);
        } else {
            return element.preserveValueWhenConditionallyHidden();
        }
    }

    @Override
    public String toString() {
        return mName;
    }

    public boolean isHiddenOnDashboard() {
        return mHiddenOnDashboard;
    }

    /**
     * For each sticky element of the container, stores the record's value as JSON under the
     * element key, or removes the key when the value is missing or empty. The whole map is then
     * written to the sticky defaults column at once.
     */
    public void updateStickyDefaults(FormValueContainer formValueContainer, Record record) {
        ArrayList<Element> elements = DefaultValues.flattenStickyElements(formValueContainer.getElements(), this);

        for (Element e : elements) {
            FormValue formValue = DefaultValues.getFormValueFromValues(record, e.getKey(), formValueContainer);

            if (formValue != null && !formValue.isEmpty()) {
                mStickyDefaults.put(e.getKey(), formValue.toJSON());
            } else {
                mStickyDefaults.remove(e.getKey());
            }
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_STICKY_DEFAULTS, JSONUtils.toJSONString(mStickyDefaults));
        saveColumns(values);
    }

    public HashMap<String, Object> getStickyDefaults() {
        return mStickyDefaults;
    }

    public String getScript() {
        return mScript;
    }

    public boolean isProjectsEnabled() {
        return mProjectsEnabled;
    }

    public boolean isFilterExpressionsEnabled() {
        return mFilterExpressionsEnabled;
    }

    public void setFilterExpressionsEnabled(Boolean enabled) {
        mFilterExpressionsEnabled = enabled;
    }

    public void setOverrideAutoSyncEnabled(Boolean enabled) {
        mOverrideAutoSyncEnabled = enabled;
    }

    /**
     * Changes the in-memory flag and saves the favorite column at once; a null argument stores SQL
     * NULL.
     */
    public void setFavoriteForm(Boolean enabled) {
        mFavoriteFormEnabled = enabled;
        ContentValues values = new ContentValues();
        values.put(COLUMN_FAVORITE, mFavoriteFormEnabled);
        saveColumns(values);
    }

    /**
     * Wraps the list as {"type": "and", "expressions": [...]} and serialises it. The string is
     * parsed back so that mFilterJSON holds the same parsed form that is stored. If parsing fails,
     * the previous mFilterJSON stays in memory but the new string is still saved.
     */
    public void setFilterExpressions(ArrayList<FilterExpression> filter) {
        HashMap<String, Object> filterExpression = new HashMap<>();
        filterExpression.put("type", "and");
        filterExpression.put(JSON_FILTER_EXPRESSIONS, filter);
        String filterJSON = JSONUtils.toJSONString(filterExpression);

        try {
            mFilterJSON = JSONUtils.objectFromJSON(filterJSON);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_FILTER, filterJSON);
        saveColumns(values);
    }

    /**
     * The argument must be non-null. The serialised list is saved and the in-memory box is
     * refilled from the same values.
     */
    public void setFilterBoundingBox(ArrayList<Double> boundingBox) {
        String filterBoundingBoxJSON = JSONUtils.toJSONString(boundingBox);
        mFilterBoundingBox.clear();

        for (int i = 0; i < boundingBox.size(); i++) {
            Double filterBound = JSONUtils.getDouble(boundingBox, i);
            mFilterBoundingBox.add(filterBound);
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_FILTER_BOUNDING_BOX, filterBoundingBoxJSON);
        saveColumns(values);
    }

    public void setOverrideAutoLocationEnabled(Boolean enabled) {
        mOverrideAutoLocationEnabled = enabled;
    }

    public void setOverrideAutoLocationMinimumAccuracy(Double minimumAccuracy) {
        mOverrideAutoLocationMinimumAccuracy = minimumAccuracy;
    }

    public void setOverrideManualLocationEnabled(Boolean enabled) {
        mOverrideManualLocationEnabled = enabled;
    }

    public void setOverrideMediaGalleryEnabled(Boolean enabled) {
        mOverrideMediaGalleryEnabled = enabled;
    }

    public void setOverrideMediaCaptureEnabled(Boolean enabled) {
        mOverrideMediaCaptureEnabled = enabled;
    }

    public void setOverrideDraftsEnabled(Boolean enabled) {
        mOverrideDraftsEnabled = enabled;
    }

    public void setOverrideEditLocationsEnabled(Boolean enabled) {
        mOverrideEditLocationsEnabled = enabled;
    }

    public void setOverrideEditDurationsEnabled(Boolean enabled) {
        mOverrideEditDurationsEnabled = enabled;
    }

    public void setOverridePhotoQuality(String photoQuality) {
        mOverridePhotoQuality = photoQuality;
    }

    public void setOverrideVideoQuality(String videoQuality) {
        mOverrideVideoQuality = videoQuality;
    }

    /**
     * A per-form override wins; without one the user's global setting applies.
     */
    public boolean isAutoSyncEnabled(final Context context) {
        if (mOverrideAutoSyncEnabled != null) {
            return mOverrideAutoSyncEnabled;
        } else {
            return UserSettings.isAutoSyncEnabled(context);
        }
    }

    public boolean isFavoriteEnabled() {
        return mFavoriteFormEnabled != null ? mFavoriteFormEnabled : false;
    }

    public boolean isAutoLocationEnabled() {
        return mOverrideAutoLocationEnabled != null ? mOverrideAutoLocationEnabled : true;
    }

    /**
     * Falls back to 1500 when no override is set.
     */
    public double getAutoLocationMinimumAccuracy() {
        return mOverrideAutoLocationMinimumAccuracy != null ? mOverrideAutoLocationMinimumAccuracy : 1500;
    }

    public Boolean isManualLocationEnabled() {
        return mOverrideManualLocationEnabled != null ? mOverrideManualLocationEnabled : true;
    }

    public Boolean isMediaGalleryEnabled() {
        return mOverrideMediaGalleryEnabled != null ? mOverrideMediaGalleryEnabled : true;
    }

    public Boolean isMediaCaptureEnabled() {
        return mOverrideMediaCaptureEnabled != null ? mOverrideMediaCaptureEnabled : true;
    }

    public Boolean isDraftsEnabled() {
        return mOverrideDraftsEnabled != null ? mOverrideDraftsEnabled : true;
    }

    public Boolean isEditLocationsEnabled() {
        return mOverrideEditLocationsEnabled != null ? mOverrideEditLocationsEnabled : true;
    }

    public Boolean isEditDurationsEnabled() {
        return mOverrideEditDurationsEnabled != null ? mOverrideEditDurationsEnabled : true;
    }

    /**
     * Null when no override has been set; this getter has no fallback.
     */
    public String getPhotoQuality() {
        return mOverridePhotoQuality;
    }

    public String getVideoQuality() {
        return mOverrideVideoQuality;
    }

    /**
     * Changes memory only; the next full save writes deleted_at as NULL through getContentValues,
     * which makes the row visible to the finders again.
     */
    public void clearDeletedAt() {
        mDeletedAt = null;
    }

    public Date getDeletedAt() {
        return mDeletedAt;
    }

    /**
     * Unlike the other counters, the value comes from the caller and is saved through the given
     * database.
     */
    public void updateAttachmentCount(final SQLiteDatabase database, int attachmentCount) {
        mAttachmentCount = attachmentCount;
        ContentValues values = new ContentValues();
        values.put(COLUMN_ATTACHMENT_COUNT, attachmentCount);
        saveColumns(database, values);
    }

    /**
     * Recounts from scratch the FMRecords rows whose form_id equals this form's row id, then
     * stores and saves the result.
     */
    public void updateRecordCount(final SQLiteDatabase database) {
        long recordCount = DatabaseUtils.queryNumEntries(
                database,
                "FMRecords",
                "form_id = ?",
                new String[]{String.valueOf(getRowID())});
        mRecordCount = recordCount;
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECORD_COUNT, mRecordCount);
        saveColumns(database, values);
    }

    /**
     * Adjusts the cached count by one and saves it, without querying the records table.
     */
    public void incrementRecordCount() {
        mRecordCount++;
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECORD_COUNT, mRecordCount);
        saveColumns(values);
    }

    public void decrementRecordCount() {
        // Clamped at zero, so decrementing a count of 0 leaves 0.
        mRecordCount = Math.max(0, mRecordCount - 1);
        ContentValues values = new ContentValues();
        values.put(COLUMN_RECORD_COUNT, mRecordCount);
        saveColumns(values);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Builds the full row for a save. Elements, report templates, status, form links and filter
     * are added only when non-empty, so an update with empty values leaves those columns as they
     * are. The attachment count is not part of this set; it is written by updateAttachmentCount.
     */
    @Override
    protected ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put(COLUMN_REMOTE_ID, getRemoteID());
        values.put(COLUMN_ACCOUNT_ID, getAccountID());
        values.put(COLUMN_NAME, getName());
        values.put(COLUMN_DESCRIPTION, getDescription());
        values.put(COLUMN_SYSTEM_TYPE, getSystemType());
        if (mElementsJSON != null && !mElementsJSON.isEmpty()) {
            String elementsJSON = JSONUtils.toJSONString(mElementsJSON);
            if (elementsJSON != null) {
                values.put(COLUMN_ELEMENTS, elementsJSON);
            }
        }
        values.put(COLUMN_RECORD_COUNT, getRecordCount());
        // Title keys are joined with commas, so ["a", "b"] is stored as "a,b" and split again by
        // processCursorForTitles.
        values.put(COLUMN_TITLE_KEY, TextUtils.join(",", getTitleKeys()));
        values.put(COLUMN_REMOTE_THUMBNAIL_PATH, mRemotePath);
        values.put(COLUMN_LOCAL_THUMBNAIL_PATH, getLocalThumbnailPath());
        values.put(COLUMN_HIDDEN_ON_DASHBOARD, isHiddenOnDashboard());
        final ArrayList<String> geometryTypes = new ArrayList<>();
        for (final String geometryType : getGeometryTypes()) {
            geometryTypes.add(geometryType);
        }
        values.put(COLUMN_GEOMETRY_TYPES, JSONUtils.toJSONString(geometryTypes));
        values.put(COLUMN_GEOMETRY_REQUIRED, isGeometryRequired());
        if (mReportTemplatesJSON != null && !mReportTemplatesJSON.isEmpty()) {
            String reportTemplatesJSON = JSONUtils.toJSONString(mReportTemplatesJSON);
            if (reportTemplatesJSON != null) {
                values.put(COLUMN_REPORT_TEMPLATES, reportTemplatesJSON);
            }
        }
        if (mStatusJSON != null && !mStatusJSON.isEmpty()) {
            String statusJSON = JSONUtils.toJSONString(mStatusJSON);
            if (statusJSON != null) {
                values.put(COLUMN_STATUS_FIELD, statusJSON);
            }
        }
        if (mFormLinks != null && !mFormLinks.isEmpty()) {
            String formLinksJSON = JSONUtils.toJSONString(mFormLinks);
            if (formLinksJSON != null) {
                values.put(COLUMN_FORM_LINKS, formLinksJSON);
            }
        }
        values.put(COLUMN_STICKY_DEFAULTS, JSONUtils.toJSONString(mStickyDefaults));
        values.put(COLUMN_SCRIPT, mScript);
        values.put(COLUMN_PROJECTS_ENABLED, mProjectsEnabled);
        values.put(COLUMN_ASSIGNMENT_ENABLED, mAssignmentEnabled);
        // SQL NULL marks a live form, matching the "deleted_at IS NULL" test in the finders.
        if (mDeletedAt == null) {
            values.putNull(COLUMN_DELETED_AT);
        } else {
            values.put(COLUMN_DELETED_AT, mDeletedAt.getTime());
        }
        values.put(COLUMN_FAVORITE, isFavoriteEnabled());
        if (mFilterJSON != null && !mFilterJSON.isEmpty()) {
            String filterJSON = JSONUtils.toJSONString(mFilterJSON);
            if (filterJSON != null) {
                values.put(COLUMN_FILTER, filterJSON);
            }
        }
        values.put(COLUMN_FILTER_BOUNDING_BOX, JSONUtils.toJSONString(mFilterBoundingBox));
        values.put(COLUMN_BOUNDING_BOX, JSONUtils.toJSONString(mBoundingBox));
        values.put(COLUMN_ATTACHMENT_IDS, JSONUtils.toJSONString(mAttachmentIds));

        return values;
    }

    /**
     * Built once from getElements through ElementUtils and reused until setAttributesFromJSON sets
     * it back to null.
     */
    private Map<String, Element> getElementIndex() {
        if (mElementIndex != null) {
            return mElementIndex;
        }

        mElementIndex = ElementUtils.flattenElements(getElements());

        return mElementIndex;
    }

    /**
     * Same lazy pattern as getElementIndex, keyed by data name for getElementByDataName.
     */
    private Map<String, Element> getElementByDataNameIndex() {
        if (mElementByDataNameIndex != null) {
            return mElementByDataNameIndex;
        }

        mElementByDataNameIndex = ElementUtils.flattenElementsByDataName(getElements());

        return mElementByDataNameIndex;
    }

    /**
     * A null or empty string gives an empty list; empty pieces are dropped, so "a,,b" becomes
     * ["a", "b"].
     */
    private ArrayList<String> processCursorForTitles(String keys) {
        ArrayList<String> titleKeys = new ArrayList<>();
        if (!TextUtils.isEmpty(keys)) {
            for (String key : TextUtils.split(keys, ",")) {
                if (!TextUtils.isEmpty(key)) {
                    titleKeys.add(key);
                }
            }
        }

        return titleKeys;
    }

    /**
     * Prefers the title_field_keys array; when it is missing or empty, the single record_title_key
     * is used instead. Empty keys are skipped in both cases.
     */
    private ArrayList<String> processJSONForTitles(Map jsonObject) {
        ArrayList<Object> keys = JSONUtils.getArrayList(jsonObject, "title_field_keys");
        ArrayList<String> titleKeys = new ArrayList<>();

        if (keys == null || keys.isEmpty()) {
            String key = JSONUtils.getString(jsonObject, "record_title_key");
            if (!TextUtils.isEmpty(key)) {
                titleKeys.add(key);
            }
        } else {
            for (int i = 0; i < keys.size(); i++) {
                String key = JSONUtils.getString(keys, i);
                if (!TextUtils.isEmpty(key)) {
                    titleKeys.add(key);
                }
            }
        }

        return titleKeys;
    }

    /**
     * Compares the type string exactly against every element in the key index, so nested elements
     * are included. The order follows the index's iteration order.
     */
    private ArrayList<Element> getElementsOfType(String elementType) {
        final ArrayList<Element> elements = new ArrayList<>();

        final Map<String, Element> elementIndex = getElementIndex();

        for (final Element element : elementIndex.values()) {
            if (elementType.equals(element.getType())) {
                elements.add(element);
            }
        }

        return elements;
    }

    /**
     * Returns an empty list for null or empty input. Entries that are not maps, or that the
     * factory cannot turn into an element, are skipped; each element is created with a null
     * parent.
     */
    private ArrayList<Element> buildElements(final ArrayList<Object> rawElements) {
        final ArrayList<Element> elements = new ArrayList<>();

        if (rawElements == null || rawElements.isEmpty()) {
            return elements;
        }

        for (final Object rawElement : rawElements) {
            HashMap<String, Object> rawElementMap = JSONUtils.getHashMap(rawElement);
            if (rawElementMap == null) {
                continue;
            }

            final Element element = ElementFactory.getInstance(null, rawElementMap);
            if (element == null) {
                continue;
            }

            elements.add(element);
        }

        return elements;
    }

    /**
     * Null or empty template maps are skipped, so the result holds only templates with content.
     */
    private ArrayList<ReportTemplate> buildReportTemplates(final ArrayList<Object> rawReportTemplates) {
        final ArrayList<ReportTemplate> reportTemplates = new ArrayList<>();

        if (rawReportTemplates != null && !rawReportTemplates.isEmpty()) {
            for (final Object rawReportTemplate : rawReportTemplates) {
                HashMap<String, Object> rawReportTemplateMap = JSONUtils.getHashMap(rawReportTemplate);
                if (rawReportTemplateMap != null && !rawReportTemplateMap.isEmpty()) {
                    reportTemplates.add(new ReportTemplate(rawReportTemplateMap));
                }
            }
        }

        return reportTemplates;
    }

    /**
     * A missing or empty status definition means the form has no status element.
     */
    private StatusElement buildStatusElement(final HashMap<String, Object> rawStatusElement) {
        if (rawStatusElement == null || rawStatusElement.isEmpty()) {
            return null;
        }

        return new StatusElement(null, rawStatusElement);
    }

    /**
     * Reads the expression list under the "expressions" key of the filter map; entries that are
     * not maps are skipped. Missing input gives an empty list and never null, which the filter
     * mutators rely on.
     */
    private ArrayList<FilterExpression> buildFilterExpressions(final HashMap<String, Object> rawFilter) {
        final ArrayList<FilterExpression> filterExpressions = new ArrayList<>();

        if (rawFilter == null || rawFilter.isEmpty()) {
            return filterExpressions;
        }

        final ArrayList<Object> rawFilterExpressions = JSONUtils.getArrayList(rawFilter, JSON_FILTER_EXPRESSIONS);
        if (rawFilterExpressions == null || rawFilterExpressions.isEmpty()) {
            return filterExpressions;
        }

        for (int i = 0; i < rawFilterExpressions.size(); i++) {
            HashMap<String, Object> expressionMap = JSONUtils.getHashMap(rawFilterExpressions, i);
            if (expressionMap != null) {
                filterExpressions.add(FilterExpression.Companion.fromMap(expressionMap));
            }
        }

        return filterExpressions;
    }
}
