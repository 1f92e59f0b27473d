/*
 * A process-wide singleton drives the work. getInstance(Context) stores the application context,
 * start spawns one worker thread that runs migrate, and both publishProgress and run post to a
 * main-thread handler, so the Callback is only ever called there. The volatile flags and the last
 * message let a screen that appears mid-run ask isPending, isRunning and getRecentMessage instead
 * of waiting for a callback. Each database step runs in its own transaction through inTransaction,
 * so a throw rolls back only that step. The settings copy reads accounts from the database but
 * writes preference files and runs outside any transaction.
 */
package com.belvofen.fulcrum.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belvofen.fulcrum.app.settings.UserSettings;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.RecordValues;
import com.belvofen.fulcrum.model.javascript.FormSchema;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The start-up migration, run once per process on a background thread: the database schema
 * upgrade (opening PersistentStore), then each data migration MigrationHistory names that is not
 * done yet, setting its flag when it finishes. On a fresh install each runs once against the
 * empty database. Progress and the end are reported to the callback on the main thread; a
 * migration that fails keeps its flag unset, so the next launch tries it again.
 */
public class DataMigrationTask {

    /**
     * Also names the worker thread started by start(Context).
     */
    private static final String DEBUG_TAG = "DataMigrationTask";

    /**
     * The preference keys of the per-user settings, by prefix; others stay global.
     */
    private static final String[] PER_USER_KEY_PREFIXES = {
            "account:", "list:", "photos:", "videos:", "sync:", "map:", "filter:", "locationdebugger:"
    };

    /**
     * Both methods are invoked through mHandler, so on the main thread; progress may arrive
     * several times, and finish at most once per process.
     */
    public interface Callback {
        void onMigrationProgress(String message);

        void onMigrationFinished();
    }

    /**
     * Created lazily under the class lock and shared by both getInstance overloads; it lives for
     * the process, so start's once-only guard holds for the whole process.
     */
    private static DataMigrationTask sInstance;

    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private Callback mCallback;
    /**
     * Written by start or the worker and read from any thread by isPending and isRunning without a
     * lock, hence volatile.
     */
    private volatile boolean mStarted;
    private volatile boolean mFinished;
    /**
     * Lets a screen that sets its callback mid-run show the latest step; it starts at the
     * schema-upgrade message set in start.
     */
    private volatile String mRecentMessage;

    public static synchronized DataMigrationTask getInstance() {
        if (sInstance == null) {
            sInstance = new DataMigrationTask();
        }
        return sInstance;
    }

    /**
     * Each call replaces the stored context with the application one, so the singleton holds no
     * activity; it reuses getInstance() under the same class lock.
     */
    public static synchronized DataMigrationTask getInstance(Context context) {
        DataMigrationTask task = getInstance();
        task.mContext = context.getApplicationContext();
        return task;
    }

    /**
     * Not synchronized; the posted runnables read the field when they run, so the latest callback
     * set by then gets the call. A callback set after onMigrationFinished has run never hears it,
     * so callers should also check isPending and isRunning.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * True only before start; after a finished run both this and isRunning are false.
     */
    public boolean isPending() {
        return !mStarted;
    }

    public boolean isRunning() {
        return mStarted && !mFinished;
    }

    public String getRecentMessage() {
        return mRecentMessage;
    }

    /**
     * Uses the context given to getInstance.
     */
    public void start() {
        // getInstance(Context) must have been called first, since start(Context) calls
        // getApplicationContext on whatever is passed.
        start(mContext);
    }

    public synchronized void start(Context context) {
        // start is synchronized and the flag never resets, so a second call, even after a failed
        // run, does nothing; a retry waits for the next process.
        if (mStarted) {
            return;
        }
        mStarted = true;
        mContext = context.getApplicationContext();
        mRecentMessage = "Upgrading database…";
        new Thread(this::run, DEBUG_TAG).start();
    }

    /**
     * A RuntimeException stops migrate at the failing step: flags already set stay set, while the
     * failing step and all later ones stay unset for the next launch. The finally block reports
     * the end either way.
     */
    private void run() {
        try {
            migrate(mContext);
        } catch (RuntimeException e) {
            FulcrumLogger.log(e);
        } finally {
            // Set before posting, so isRunning is already false when onMigrationFinished runs.
            mFinished = true;
            mHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onMigrationFinished();
                }
            });
        }
    }

    /**
     * The message is stored at once for getRecentMessage, while the callback sees it later on the
     * main thread. The lambda captures this call's message, not the field, so quick successive
     * steps each deliver their own text.
     */
    private void publishProgress(String message) {
        mRecentMessage = message;
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onMigrationProgress(message);
            }
        });
    }

    private void migrate(Context context) {
        // Opening the writable database is what runs the schema upgrade, so it comes before every
        // data step, and all the steps share this one handle.
        SQLiteDatabase database = PersistentStore.getInstance(context).getWritableDatabase();

        // Steps run in a fixed order, and each flag is set only after its work returns; if a step
        // throws, its flag stays unset and the later steps are not reached.
        if (!MigrationHistory._001_hasRecordsBeenAddedToSearchIndex(context)) {
            publishProgress("Indexing records…");
            inTransaction(database, () -> addRecordsToSearchIndex(context, database));
            MigrationHistory._001_setRecordsAddedToSearchIndex(context, true);
        }
        if (!MigrationHistory._002_hasConvertedAttachmentLocalURIs(context)) {
            publishProgress("Converting attachment paths…");
            inTransaction(database, () -> convertAttachmentLocalURIs(database));
            MigrationHistory._002_setConvertedAttachmentLocalURIs(context, true);
        }
        if (!MigrationHistory._003_hasMigratedMapLayerLocalPaths(context)) {
            publishProgress("Converting map layer paths…");
            inTransaction(database, () -> convertMapLayerLocalPaths(database));
            MigrationHistory._003_setMigratedMapLayerLocalPaths(context, true);
        }
        if (!MigrationHistory._004_hasMigratedAttachmentThumbnailPaths(context)) {
            publishProgress("Setting attachment thumbnail paths…");
            inTransaction(database, () -> setAttachmentThumbnailPaths(context, database));
            MigrationHistory._004_setMigratedAttachmentThumbnailPaths(context, true);
        }
        if (!MigrationHistory._005_hasCreatedAndSavedIntoFormSchemaTables(context)) {
            publishProgress("Building form value tables…");
            inTransaction(database, () -> saveIntoFormSchemaTables(context, database));
            MigrationHistory._005_setCreatedAndSavedIntoFormSchemaTables(context, true);
        }
        if (!MigrationHistory._006_hasCopiedApplicationSharedPrefsToPerUser(context)) {
            publishProgress("Copying settings…");
            // Not wrapped in inTransaction: it only reads accounts and writes preference files,
            // which a database rollback could not undo.
            copyApplicationPrefsToPerUser(context, database);
            MigrationHistory._006_setCopiedApplicationSharedPrefsToPerUser(context, true);
        }
    }

    /**
     * If work throws, setTransactionSuccessful is skipped, endTransaction rolls back everything
     * the step wrote, and the exception carries on up to run().
     */
    private static void inTransaction(SQLiteDatabase database, Runnable work) {
        database.beginTransaction();
        try {
            work.run();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads every record row and passes the same database handle to the index, so the index writes
     * fall inside the caller's transaction.
     */
    private static void addRecordsToSearchIndex(Context context, SQLiteDatabase database) {
        SearchIndex index = SearchIndex.getInstance(context);
        Cursor cursor = database.query(Record.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                index.addRecord(database, new Record(cursor));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Attachments once kept their file as a local URI; the path goes to path_one when that is
     * empty, and the URI is cleared.
     */
    private static void convertAttachmentLocalURIs(SQLiteDatabase database) {
        // Databases whose attachments table has no local_uri column have nothing to convert, and
        // the query below would fail on them.
        if (!hasColumn(database, "attachments", "local_uri")) {
            return;
        }
        // Only rows still holding a URI are read; each is set to null below, so a rerun finds
        // none.
        Cursor cursor = database.query("attachments", new String[] { "_id", "local_uri", "path_one" },
                "local_uri IS NOT NULL", null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                String path = toPath(cursor.getString(1));
                if (TextUtils.isEmpty(cursor.getString(2)) && !TextUtils.isEmpty(path)) {
                    values.put("path_one", path);
                }
                values.putNull("local_uri");
                database.update("attachments", values, "_id = ?", new String[] { cursor.getString(0) });
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * MBTiles layers once kept their file as a file:// URI; local_url holds a plain path now.
     */
    private static void convertMapLayerLocalPaths(SQLiteDatabase database) {
        Cursor cursor = database.query("map_layers", new String[] { "_id", "local_url" },
                "local_url LIKE ?", new String[] { "file:%" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("local_url", toPath(cursor.getString(1)));
                database.update("map_layers", values, "_id = ?", new String[] { cursor.getString(0) });
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Photos and videos without a thumbnail path get the one the media screens make for them.
     */
    private static void setAttachmentThumbnailPaths(Context context, SQLiteDatabase database) {
        // The type is lowered so that any case of photo or video matches; rows with no file path
        // are skipped, since the thumbnail path is derived from path_one.
        Cursor cursor = database.query("attachments", new String[] { "_id", "path_one" },
                "(thumbnail_path IS NULL OR thumbnail_path = '') AND path_one IS NOT NULL AND path_one <> '' AND lower(type) IN (?, ?)",
                new String[] { "photo", "video" }, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("thumbnail_path", FileUtils.generateThumbnailPath(context, cursor.getString(1)));
                database.update("attachments", values, "_id = ?", new String[] { cursor.getString(0) });
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Creates each form's value table and saves each of its records into it.
     */
    private static void saveIntoFormSchemaTables(Context context, SQLiteDatabase database) {
        // Runs in two passes: every form's value table is made first, then the forms cursor is
        // closed and the schema released, and only then are records saved into those tables.
        FormSchema schema = new FormSchema(context, database);
        ArrayList<Long> formIDs = new ArrayList<>();
        Cursor forms = CursorUtils.queryTableWithLargeColumn(database, "FMForms", Collections.singletonList("_id"),
                "elements", null, null, null);
        try {
            while (forms.moveToNext()) {
                Map<String, Object> form = new HashMap<>();
                try {
                    // Elements are read through CursorUtils' large-column path; on an IOException
                    // the form still goes on, without an elements entry.
                    form.put("elements", JSONUtils.arrayFromJSON(CursorUtils.fetchLargeColumn(database, "FMForms", forms, "elements")));
                } catch (IOException e) {
                    FulcrumLogger.log(e);
                }
                long formID = CursorUtils.getLong(forms, "_id");
                schema.updateSchemaWithOldForm(null, form, formID, null);
                formIDs.add(formID);
            }
        } finally {
            forms.close();
            schema.release();
        }

        // Each form's records are read by form_id, and their stored form-values JSON is written
        // into that form's value table.
        for (long formID : formIDs) {
            Cursor records = database.query(Record.TABLE_NAME, new String[] { "_id", Record.COLUMN_FORM_VALUES },
                    Record.COLUMN_FORM_ID + " = ?", new String[] { String.valueOf(formID) }, null, null, null);
            try {
                while (records.moveToNext()) {
                    RecordValues.save(database, formID, records.getLong(0), JSONUtils.tryObjectFromJSON(records.getString(1)));
                }
            } finally {
                records.close();
            }
        }
    }

    /**
     * Per-user settings were once kept in the app's default preferences; each account's own file
     * gets those it does not have yet.
     */
    private static void copyApplicationPrefsToPerUser(Context context, SQLiteDatabase database) {
        // One snapshot of the global preferences is read and applied to every account; the global
        // entries are left in place.
        Map<String, ?> global = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getAll();
        Cursor cursor = database.query(Account.TABLE_NAME, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                SharedPreferences preferences = UserSettings.getAccountPreferences(context, new Account(cursor));
                SharedPreferences.Editor editor = preferences.edit();
                for (Map.Entry<String, ?> entry : global.entrySet()) {
                    // Only per-user keys the account lacks are copied, so a value the account
                    // already has is never overwritten and a rerun changes nothing.
                    if (isPerUserKey(entry.getKey()) && !preferences.contains(entry.getKey())) {
                        putValue(editor, entry.getKey(), entry.getValue());
                    }
                }
                // commit writes synchronously, so the settings are on disk before the flag is set;
                // this runs on the worker thread.
                editor.commit();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Matches by prefix: e.g. a sync: key is per-user, while a key with none of the listed
     * prefixes stays global.
     */
    private static boolean isPerUserKey(String key) {
        for (String prefix : PER_USER_KEY_PREFIXES) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers the value types preferences store. The Set cast is unchecked because getAll returns
     * string sets as a raw Set, and any other value is skipped.
     */
    @SuppressWarnings("unchecked")
    private static void putValue(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        }
    }

    private static boolean hasColumn(SQLiteDatabase database, String table, String column) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * The file path of a file:// (or scheme-less) URI; null for other URIs.
     */
    private static String toPath(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        return parsed.getScheme() == null || "file".equals(parsed.getScheme()) ? parsed.getPath() : null;
    }
}
