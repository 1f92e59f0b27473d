/*
 * Records in private shared preferences which of six one-time data migrations have finished, with
 * one boolean key per migration. Each migration has a getter that reads its flag, false when never
 * written, and a setter that logs the change and writes it with apply. isMigrationRequired stays
 * true while any flag is false, so a fresh install reports a migration as needed until every
 * setter has been called with true.
 */
package com.belvofen.fulcrum.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvofen.fulcrum.util.FulcrumLogger;

public class MigrationHistory {

    private static final String DEBUG_TAG = "MigrationHistory";

    /**
     * These flags are stored under this file name, so changing it makes every migration look
     * unfinished.
     */
    private static final String PREFERENCES_NAME = "Fulcrum.Migration.History";

    /**
     * The key strings are persisted, so renaming one resets that migration's flag to false.
     */
    private static final String _001_RECORDS_SEARCH_INDEX_KEY = "RecordsSearchIndexKey";

    private static final String _002_ATTACHMENTS_LOCAL_URI_CONVERSION_KEY = "AttachmentsConvertLocalUriKey";

    private static final String _003_MAP_LAYERS_LOCAL_PATHS_KEY = "MapLayersLocalPathsKey";

    private static final String _004_ATTACHMENT_THUMBNAIL_PATHS_KEY = "AttachmentThumbnailPathsKey";

    private static final String _005_INTO_FORM_SCHEMA_TABLES_KEY = "IntoFormSchemaTablesKey";

    private static final String _006_APPLICATION_SHARED_PREFS_TO_PER_USER = "ApplicationSharedPrefsToPerUser";

    public static boolean _001_hasRecordsBeenAddedToSearchIndex(Context context) {
        return getMigrationHistory(context).getBoolean(_001_RECORDS_SEARCH_INDEX_KEY, false);
    }

    public static void _001_setRecordsAddedToSearchIndex(Context context, boolean added) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Records Added to Search Index Migration: " + added);

        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after this in the same process sees the new value.
        getMigrationHistory(context).edit().putBoolean(_001_RECORDS_SEARCH_INDEX_KEY, added).apply();
    }

    public static boolean _002_hasConvertedAttachmentLocalURIs(Context context) {
        return getMigrationHistory(context).getBoolean(_002_ATTACHMENTS_LOCAL_URI_CONVERSION_KEY, false);
    }

    public static void _002_setConvertedAttachmentLocalURIs(Context context, boolean converted) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Attachment Local URI Format Migration: " + converted);

        getMigrationHistory(context).edit().putBoolean(_002_ATTACHMENTS_LOCAL_URI_CONVERSION_KEY, converted).apply();
    }

    public static boolean _003_hasMigratedMapLayerLocalPaths(Context context) {
        return getMigrationHistory(context).getBoolean(_003_MAP_LAYERS_LOCAL_PATHS_KEY, false);
    }

    public static void _003_setMigratedMapLayerLocalPaths(Context context, boolean migrated) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Map Layer Local Path Migration: " + migrated);

        getMigrationHistory(context).edit().putBoolean(_003_MAP_LAYERS_LOCAL_PATHS_KEY, migrated).apply();
    }

    public static boolean _004_hasMigratedAttachmentThumbnailPaths(Context context) {
        return getMigrationHistory(context).getBoolean(_004_ATTACHMENT_THUMBNAIL_PATHS_KEY, false);
    }

    public static void _004_setMigratedAttachmentThumbnailPaths(Context context, boolean migrated) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Attachment Thumbnail Path Migration: " + migrated);

        getMigrationHistory(context).edit().putBoolean(_004_ATTACHMENT_THUMBNAIL_PATHS_KEY, migrated).apply();
    }

    public static boolean _005_hasCreatedAndSavedIntoFormSchemaTables(Context context) {
        return getMigrationHistory(context).getBoolean(_005_INTO_FORM_SCHEMA_TABLES_KEY, false);
    }

    public static void _005_setCreatedAndSavedIntoFormSchemaTables(Context context, boolean done) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Form Schema Tables Migration: " + done);

        getMigrationHistory(context).edit().putBoolean(_005_INTO_FORM_SCHEMA_TABLES_KEY, done).apply();
    }

    public static boolean _006_hasCopiedApplicationSharedPrefsToPerUser(Context context) {
        return getMigrationHistory(context).getBoolean(_006_APPLICATION_SHARED_PREFS_TO_PER_USER, false);
    }

    public static void _006_setCopiedApplicationSharedPrefsToPerUser(Context context, boolean done) {
        FulcrumLogger.log(DEBUG_TAG, "Setting Copied Application Shared Prefs to Per User: " + done);

        getMigrationHistory(context).edit().putBoolean(_006_APPLICATION_SHARED_PREFS_TO_PER_USER, done).apply();
    }

    /**
     * The check stops at the first unfinished flag, for example with 001 true and 002 false it
     * returns true without reading 003 to 006.
     */
    public static boolean isMigrationRequired(Context context) {
        return !_001_hasRecordsBeenAddedToSearchIndex(context) ||
                !_002_hasConvertedAttachmentLocalURIs(context) ||
                !_003_hasMigratedMapLayerLocalPaths(context) ||
                !_004_hasMigratedAttachmentThumbnailPaths(context) ||
                !_005_hasCreatedAndSavedIntoFormSchemaTables(context) ||
                !_006_hasCopiedApplicationSharedPrefsToPerUser(context);
    }

    private static SharedPreferences getMigrationHistory(Context context) {
        // Using the application context makes every caller reach the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
