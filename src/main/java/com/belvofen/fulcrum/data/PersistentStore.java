/*
 * Keeps the app's SQLite database file and its schema up to date, as a single shared helper.
 * getInstance builds the helper and opens the database once, which makes the framework call
 * onConfigure and then onCreate or onUpgrade. Table and trigger SQL comes from raw resources, run
 * by runSQL (split at ';') or runSingleSQL (whole file as one statement). onUpgrade falls through
 * a chain of migrations, some guarded by columnExists so they are skipped when their column is
 * already there. needUpgrade checks the file's version without going through the helper.
 */
package com.belvofen.fulcrum.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belvofen.fulcrum.R;
import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;
import com.belvofen.fulcrum.util.JSONUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PersistentStore extends SQLiteOpenHelper
{
    /**
     * Log tag passed to FulcrumLogger for every message from this class, including each executed
     * statement.
     */
    private static final String DEBUG_TAG = "PersistentStore";
    private static final String FILENAME = "fulcrum.db";
    /**
     * Must stay one above the highest case in onUpgrade: cases run 1 to 73 and the version is 74,
     * so a new migration needs a new case before default and a bumped value here.
     */
    private static final int SCHEMA_VERSION = 74;

    /**
     * Only read or written inside the synchronized getInstance, so two threads cannot build two
     * helpers.
     */
    private static PersistentStore sSharedInstance;

    /**
     * Lazily builds the one helper with the application context, so an Activity context passed in
     * is not kept by the static field.
     */
    public static synchronized PersistentStore getInstance(final Context context)
    {
        if (sSharedInstance != null)
            return sSharedInstance;

        sSharedInstance = new PersistentStore(context.getApplicationContext());
        // Opening the writable database here forces onCreate or onUpgrade to run now, at first
        // use, rather than later on some other call. Closing right after leaves the helper ready
        // to reopen on demand.
        sSharedInstance.getWritableDatabase();
        sSharedInstance.close();

        return sSharedInstance;
    }

    public static File getDatabasePath(final Context context)
    {
        return context.getDatabasePath(FILENAME);
    }

    /**
     * Returns true when the file is absent (a fresh install still needs onCreate), and otherwise
     * asks SQLite whether the stored version is below SCHEMA_VERSION. If the file cannot be opened
     * the error is logged and false is returned, so a corrupt file does not report that an upgrade
     * is needed.
     */
    public static boolean needUpgrade(final Context context)
    {
        final File file = getDatabasePath(context);
        if (file == null || !file.exists()) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            // Opened directly rather than through the helper, so no onCreate or onUpgrade is
            // triggered by this check.
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            return db.needUpgrade(SCHEMA_VERSION);
        } catch (final SQLiteException e) {
            FulcrumLogger.log(e);
            return false;
        } finally {
            // db is still null if openDatabase threw, hence the check before closing.
            if (db != null)
                db.close();
        }
    }

    private PersistentStore(final Context context)
    {
        super(context, FILENAME, null, SCHEMA_VERSION);
    }

    /**
     * Runs on every open before onCreate or onUpgrade. Write-ahead logging lets readers run
     * alongside a writer, and synchronous=NORMAL cuts fsyncs in that mode.
     */
    @Override
    public void onConfigure(final SQLiteDatabase db)
    {
        db.enableWriteAheadLogging();

        db.execSQL("PRAGMA synchronous=NORMAL");
    }

    /**
     * Builds the current schema directly, so a new install runs no migrations. The table scripts
     * come first and the triggers last, since a trigger can only be created once the tables it
     * names exist. Trigger scripts go through runSingleSQL so the ';' inside a trigger body does
     * not split it.
     */
    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        FulcrumLogger.log(DEBUG_TAG, "Creating new database...");

        final Context context = Fulcrum.getInstance();
        runSQL(db, context, R.raw.db_c_table_accounts);
        runSQL(db, context, R.raw.db_c_table_memberships);
        runSQL(db, context, R.raw.db_c_table_projects);
        runSQL(db, context, R.raw.db_c_table_forms);
        runSQL(db, context, R.raw.db_c_table_form_links);
        runSQL(db, context, R.raw.db_d_c_table_form_links);
        runSQL(db, context, R.raw.db_c_table_choice_lists);
        runSQL(db, context, R.raw.db_c_table_classification_sets);
        runSQL(db, context, R.raw.db_c_table_records);
        runSQL(db, context, R.raw.db_c_table_map_layers);
        runSQL(db, context, R.raw.db_c_table_attachments);
        runSQL(db, context, R.raw.db_c_table_trash_can);
        runSQL(db, context, R.raw.db_c_table_storage);
        runSQL(db, context, R.raw.db_c_table_sync_states);
        runSingleSQL(db, context, R.raw.db_c_trigger_record_cascade);
        runSingleSQL(db, context, R.raw.db_c_trigger_attachment_trash);
        runSingleSQL(db, context, R.raw.db_c_trigger_map_layer_trash);
    }

    /**
     * The framework calls this when the stored version is below SCHEMA_VERSION. Starting at
     * oldVersion, every later case also runs: for example oldVersion 70 runs db_m_070, then the
     * 71, 72 and 73 blocks, then reaches default. Any exception from a script leaves the upgrade
     * unfinished.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
        FulcrumLogger.log(DEBUG_TAG, "Upgrading database schema version from " + oldVersion + " to " + newVersion + "...");

        final Context context = Fulcrum.getInstance();

        // each case falls through so all later migrations run as well
        switch (oldVersion) {
            case 1:
                runSQL(db, context, R.raw.db_m_001);
            case 2:
                runSQL(db, context, R.raw.db_m_002);
            case 3:
                runSQL(db, context, R.raw.db_m_003);
            case 4:
                runSQL(db, context, R.raw.db_m_004);
            case 5:
                runSQL(db, context, R.raw.db_m_005);
            case 6:
                runSQL(db, context, R.raw.db_m_006);
            case 7:
                runSQL(db, context, R.raw.db_m_007);
            case 8:
                runSQL(db, context, R.raw.db_m_008);
            case 9:
                runSQL(db, context, R.raw.db_m_009);
            case 10:
                runSQL(db, context, R.raw.db_m_010);
            case 11:
                runSQL(db, context, R.raw.db_m_011);
            case 12:
                runSQL(db, context, R.raw.db_m_012);
            case 13:
                runSQL(db, context, R.raw.db_m_013);
            case 14:
                runSQL(db, context, R.raw.db_m_014);
            case 15:
                runSQL(db, context, R.raw.db_m_015);
            case 16:
                runSQL(db, context, R.raw.db_m_016);
            case 17:
                runSQL(db, context, R.raw.db_m_017);
            case 18:
                runSQL(db, context, R.raw.db_m_018);
            case 19:
                runSQL(db, context, R.raw.db_m_019);
            case 20:
                runSQL(db, context, R.raw.db_m_020);
            case 21:
                runSQL(db, context, R.raw.db_m_021);
            case 22:
                runSQL(db, context, R.raw.db_m_022);
            case 23:
                runSQL(db, context, R.raw.db_m_023);
            case 24:
                // Run whole rather than split at ';', unlike the neighbouring migrations.
                runSingleSQL(db, context, R.raw.db_m_024);
            case 25:
                runSQL(db, context, R.raw.db_m_025);
            case 26:
                runSQL(db, context, R.raw.db_m_026);
                runSingleSQL(db, context, R.raw.db_m_026_trigger_record_cascade);
                runSingleSQL(db, context, R.raw.db_m_026_trigger_attachment_trash);
            case 27:
                runSQL(db, context, R.raw.db_m_027);
            case 28:
                runSingleSQL(db, context, R.raw.db_m_028);
            case 29:
                runSQL(db, context, R.raw.db_m_029);
                runSingleSQL(db, context, R.raw.db_m_029_trigger_attachment_trash);
            case 30:
                runSQL(db, context, R.raw.db_m_030);
            case 31:
                runSQL(db, context, R.raw.db_m_031);
            case 32:
                runSQL(db, context, R.raw.db_m_032);
            case 33:
                runSQL(db, context, R.raw.db_m_033);
                runSingleSQL(db, context, R.raw.db_m_033_trigger_attachment_trash);
            case 34:
                runSQL(db, context, R.raw.db_m_034);
            case 35:
                runSQL(db, context, R.raw.db_m_035);
            case 36:
                runSQL(db, context, R.raw.db_m_036);
            case 37:
                runSQL(db, context, R.raw.db_m_037);
            case 38:
                runSQL(db, context, R.raw.db_m_038);
            case 39:
                runSQL(db, context, R.raw.db_m_039);
            case 40:
                runSQL(db, context, R.raw.db_m_040);
            // Each block here checks for its table's json column first, so a table that no longer
            // has one is left as it is.
            case 41:
                // drop the json columns, moving the needed values into their own columns first
                if (columnExists(db, "FMAccounts", "json"))
                    runSQL(db, context, R.raw.db_m_041_accounts_json);

                // For forms and choice lists the values are copied out in Java before their script
                // runs, because the copy depends on the json column still being there.
                if (columnExists(db, "FMForms", "json")) {
                    migrateFormJsonValuesToColumns(db);
                    runSQL(db, context, R.raw.db_m_041_forms_json);
                    runSingleSQL(db, context, R.raw.db_m_041_trigger_form_cascade);
                }

                if (columnExists(db, "FMProjects", "json"))
                    runSQL(db, context, R.raw.db_m_041_projects_json);

                if (columnExists(db, "FMChoiceLists", "json")) {
                    migrateChoiceListsJsonValuesToColumns(db);
                    runSQL(db, context, R.raw.db_m_041_choice_lists_json);
                }

                if (columnExists(db, "FMClassificationSets", "json"))
                    runSQL(db, context, R.raw.db_m_041_classification_sets_json);
            case 42:
                runSQL(db, context, R.raw.db_m_042);
            case 43:
                runSQL(db, context, R.raw.db_m_043_table_storage);
            case 44:
                runSQL(db, context, R.raw.db_m_044);
            case 45:
                runSQL(db, context, R.raw.db_m_045);
            case 46:
                runSingleSQL(db, context, R.raw.db_m_046_trigger_form_cascade);
            case 47:
                runSQL(db, context, R.raw.db_m_047);
            case 48:
                runSQL(db, context, R.raw.db_m_048);
            case 49:
                runSQL(db, context, R.raw.db_m_049);
            case 50:
                runSQL(db, context, R.raw.db_m_050);
            case 51:
                runSQL(db, context, R.raw.db_m_051);
            case 52:
                runSQL(db, context, R.raw.db_m_052);
            case 53:
                runSQL(db, context, R.raw.db_m_053);
            case 54:
                runSQL(db, context, R.raw.db_m_054);
            case 55:
                runSQL(db, context, R.raw.db_m_055);
            case 56:
                runSQL(db, context, R.raw.db_m_056);
            case 57:
                runSQL(db, context, R.raw.db_m_057);
            case 58:
                runSQL(db, context, R.raw.db_m_058);
            case 59:
                runSQL(db, context, R.raw.db_m_059);
            case 60:
                runSQL(db, context, R.raw.db_m_060);
            case 61:
                runSQL(db, context, R.raw.db_m_061);
            case 62:
                runSQL(db, context, R.raw.db_m_062);
            case 63:
                runSQL(db, context, R.raw.db_m_063);
            case 64:
                runSQL(db, context, R.raw.db_m_064);
            case 65:
                // The column checks make this step harmless when a column is already present. The
                // remote-id script that follows has no such check and always runs.
                if (!columnExists(db, "FMForms", "attachment_count"))
                    runSQL(db, context, R.raw.db_m_065_attachment_count);
                if (!columnExists(db, "FMForms", "attachment_ids"))
                    runSQL(db, context, R.raw.db_m_065_attachment_id);
                runSQL(db, context, R.raw.db_m_065_remote_id);
            case 66:
                runSQL(db, context, R.raw.db_m_066);
            case 67:
                runSQL(db, context, R.raw.db_m_067);
            case 68:
                runSQL(db, context, R.raw.db_m_068);
            case 69:
                runSQL(db, context, R.raw.db_m_069);
            case 70:
                runSQL(db, context, R.raw.db_m_070);
            case 71:
                // Skipped when FMForms already has form_links, as can happen on a database that
                // already has that column.
                if (!columnExists(db, "FMForms", "form_links"))
                    runSQL(db, context, R.raw.db_m_071);
            case 72:
                if (!columnExists(db, "FMRecords", "record_key"))
                    runSQL(db, context, R.raw.db_m_072_record_key);
                if (!columnExists(db, "FMRecords", "record_sequence"))
                    runSQL(db, context, R.raw.db_m_072_record_sequence);
            case 73:
                if (!columnExists(db, "FMAccounts", "has_ita_system_apps"))
                    runSQL(db, context, R.raw.db_m_073);
            // Reached after case 73, and directly for any oldVersion with no case, which then runs
            // nothing.
            default:
                break;
        }
    }

    /* moves values from the json column into their own columns */

    private void migrateFormJsonValuesToColumns(final SQLiteDatabase db)
    {
        db.execSQL("ALTER TABLE FMForms ADD COLUMN report_templates TEXT");
        db.execSQL("ALTER TABLE FMForms ADD COLUMN status_field TEXT");

        // Only _id and the large json column are fetched. The json is read per row through
        // CursorUtils rather than from this cursor directly.
        final Cursor cursor = CursorUtils.queryTableWithLargeColumn(db, "FMForms", Collections.singletonList("_id"), "json", null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {

            final String json = CursorUtils.fetchLargeColumn(db, "FMForms", cursor, "json");
            // Rows with null or empty json are skipped and keep their column values unchanged.
            if (TextUtils.isEmpty(json)) {
                cursor.moveToNext();
                continue;
            }

            try {
                final HashMap<String, Object> hash = JSONUtils.objectFromJSON(json);
                final ArrayList<Object> elements = JSONUtils.getArrayList(hash, "elements");
                final HashMap<String, Object> statusField = JSONUtils.getHashMap(hash, "status_field");
                final ArrayList<Object> reportTemplates = JSONUtils.getArrayList(hash, "report_templates");

                final ContentValues cv = new ContentValues();

                // Empty or missing values are not written, so the target column stays NULL. For
                // example json {"elements":[]} gives no elements value.
                if (elements != null && !elements.isEmpty())
                    cv.put("elements", JSONUtils.toJSONString(elements));

                if (statusField != null && !statusField.isEmpty())
                    cv.put("status_field", JSONUtils.toJSONString(statusField));

                if (reportTemplates != null && !reportTemplates.isEmpty())
                    cv.put("report_templates", JSONUtils.toJSONString(reportTemplates));

                // A row whose json has none of the three keys leaves cv empty and gets no update.
                if (cv.size() > 0)
                    db.update("FMForms", cv, "_id = ?", new String[] { CursorUtils.getString(cursor, "_id") });

            } catch (final IOException e) {
                FulcrumLogger.log(e);
            }

            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Same row-by-row pattern as the forms migration, but only copies the choices array. No ALTER
     * is run here, so the choices column must already exist in FMChoiceLists.
     */
    private void migrateChoiceListsJsonValuesToColumns(final SQLiteDatabase db)
    {
        final Cursor cursor = CursorUtils.queryTableWithLargeColumn(db, "FMChoiceLists", Collections.singletonList("_id"), "json", null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {

            final String json = CursorUtils.fetchLargeColumn(db, "FMChoiceLists", cursor, "json");
            if (TextUtils.isEmpty(json)) {
                cursor.moveToNext();
                continue;
            }

            try {
                final HashMap<String, Object> hash = JSONUtils.objectFromJSON(json);
                final ArrayList<Object> choices = JSONUtils.getArrayList(hash, "choices");

                final ContentValues cv = new ContentValues();

                if (choices != null && !choices.isEmpty())
                    cv.put("choices", JSONUtils.toJSONString(choices));

                if (cv.size() > 0)
                    db.update("FMChoiceLists", cv, "_id = ?", new String[] { CursorUtils.getString(cursor, "_id") });

            } catch (final IOException e) {
                FulcrumLogger.log(e);
            }

            cursor.moveToNext();
        }

        cursor.close();
    }

    /**
     * Runs a script of one or more statements. Lines are joined with no separator, and a statement
     * ends at a line whose last character is ';'. For example "CREATE TABLE t (" then "a TEXT);"
     * becomes "CREATE TABLE t (a TEXT);". Text after the last ';' is never executed. A read error
     * is logged and ends the script early, but statements already read are not run either, since
     * all run only after reading finishes.
     */
    private void runSQL(final SQLiteDatabase db, final Context context, final int resId)
    {
        final InputStream stream = context.getResources().openRawResource(resId);

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {

            final ArrayList<String> list = new ArrayList<>();
            StringBuilder str = new StringBuilder();

            // statements may span several lines and end with ';'
            while (reader.ready()) {
                final String line = reader.readLine();
                str = str.append(line);
                // readLine drops the line terminator, so ';' must be the very last character,
                // trailing spaces included.
                if (line.endsWith(";")) {
                    list.add(str.toString());
                    str = new StringBuilder();
                }
            }

            // All statements are collected first, so none runs until the whole resource has been
            // read.
            for (final String s : list) {
                FulcrumLogger.log(DEBUG_TAG, "Executing: " + s);
                db.execSQL(s);
            }

        } catch (final IOException e) {
            FulcrumLogger.log(e);
        }
    }

    /**
     * Joins the whole resource into one statement, so ';' inside it, as in a trigger body, does
     * not split it. Lines are joined without spaces, so a line that ends mid-token runs into the
     * next one.
     */
    private void runSingleSQL(final SQLiteDatabase db, final Context context, final int resId)
    {
        final InputStream stream = context.getResources().openRawResource(resId);

        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            final StringBuilder str = new StringBuilder();
            while (reader.ready()) {
                str.append(reader.readLine());
            }

            db.execSQL(str.toString());

        } catch (final IOException e) {
            FulcrumLogger.log(e);
        }
    }

    private ArrayList<String> getTableColumns(final SQLiteDatabase db, final String tableName)
    {
        final ArrayList<String> columns = new ArrayList<>();
        final Cursor cursor = db.rawQuery(String.format("PRAGMA table_info(%s)", tableName), null);

        if (cursor != null) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                columns.add(CursorUtils.getString(cursor, "name"));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return columns;
    }

    /**
     * Returns false both when the column is missing and when the table itself is missing. The
     * match is exact and case-sensitive.
     */
    private boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName)
    {
        final ArrayList<String> columns = getTableColumns(db, tableName);
        return columns.contains(columnName);
    }
}
