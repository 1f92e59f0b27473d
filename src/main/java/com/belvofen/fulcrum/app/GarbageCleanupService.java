/*
 * Runs one cleanup pass per start request. The trash can is emptied first, then every attachments
 * row is read into a set of absolute paths. Any regular file in the attachments folder, or any
 * thumbnail-suffixed file in the thumbnails folder, whose absolute path is not in that set is
 * deleted. Files the store does not name are therefore treated as garbage, and failed deletions
 * are only logged.
 */
package com.belvofen.fulcrum.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.belvofen.fulcrum.data.PersistentStore;
import com.belvofen.fulcrum.model.TrashCan;
import com.belvofen.fulcrum.model.field.attachment.Attachment;
import com.belvofen.fulcrum.util.FileUtils;
import com.belvofen.fulcrum.util.FulcrumLogger;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Frees space after the data cleanup tasks: empties the trash can, then deletes the media files
 * in the attachments folder, and the attachment thumbnails, that no attachments row refers to.
 */
public class GarbageCleanupService extends IntentService {
    private static final String DEBUG_TAG = "GarbageCleanupService";
    private static final String THUMBNAIL_SUFFIX = "_thumbnail.jpg";

    public GarbageCleanupService() {
        super(GarbageCleanupService.class.getName());
    }

    /**
     * This method starts this service
     */
    public void start(Context context) {
        if (context != null)
            context.startService(new Intent(context, GarbageCleanupService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread, one request at a time.
        TrashCan.empty(this);

        // Paths are compared as absolute path strings, so a row's path and a listed file match
        // only when both give the same text; symlinks and canonical forms are not resolved.
        Set<String> referenced = getReferencedPaths();

        deleteUnreferencedFiles(FileUtils.getFulcrumDataDir(this, FileUtils.FulcrumDirectoryType.attachments), referenced, null);
        // Form thumbnails and the profile photo share the thumbnails folder, so only attachment
        // thumbnails are candidates there.
        deleteUnreferencedFiles(FileUtils.getFulcrumDataDir(this, FileUtils.FulcrumDirectoryType.thumbnails), referenced, THUMBNAIL_SUFFIX);
    }

    /**
     * The absolute paths of every file an attachments row names: its two paths, its thumbnail and
     * a file:// local URI.
     */
    private Set<String> getReferencedPaths() {
        Set<String> paths = new HashSet<>();
        SQLiteDatabase db = PersistentStore.getInstance(this).getReadableDatabase();
        String[] columns = {
                Attachment.COLUMN_PATH_ONE, Attachment.COLUMN_PATH_TWO,
                Attachment.COLUMN_THUMBNAIL_PATH, Attachment.COLUMN_LOCAL_URI };
        try (Cursor cursor = db.query(Attachment.TABLE_NAME, columns, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // Columns 0 to 2 are the three plain path columns, in the order of the columns
                // array; column 3, the local URI, is handled below.
                for (int i = 0; i < 3; i++) {
                    String path = cursor.getString(i);
                    if (!TextUtils.isEmpty(path))
                        paths.add(new File(path).getAbsolutePath());
                }
                String localUri = cursor.getString(3);
                if (!TextUtils.isEmpty(localUri)) {
                    // Only file URIs name a local path; URIs with any other scheme add nothing to
                    // the set.
                    Uri uri = Uri.parse(localUri);
                    if ("file".equals(uri.getScheme()) && uri.getPath() != null)
                        paths.add(new File(uri.getPath()).getAbsolutePath());
                }
            }
        }
        return paths;
    }

    private void deleteUnreferencedFiles(File directory, Set<String> referenced, String suffix) {
        File[] files = directory.listFiles();
        // listFiles returns null when the folder is missing or unreadable, which here means there
        // is nothing to sweep.
        if (files == null)
            return;
        for (File file : files) {
            // Subfolders are skipped, not recursed into; with a null suffix every regular file is
            // a candidate.
            if (!file.isFile() || (suffix != null && !file.getName().endsWith(suffix)))
                continue;
            // For example, a folder holding a.jpg and b.jpg, where only a.jpg is named by a row,
            // keeps a.jpg and loses b.jpg.
            if (!referenced.contains(file.getAbsolutePath()) && !FileUtils.delete(file))
                FulcrumLogger.log(DEBUG_TAG, "Could not delete %s", file);
        }
    }
}
