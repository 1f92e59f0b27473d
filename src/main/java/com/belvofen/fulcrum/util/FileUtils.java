/*
 * Path helpers for the app's file storage. getFulcrumDataDir builds the folder for each directory
 * type, and generateThumbnailPath uses it to place thumbnails of media files. The name helpers
 * split paths on '/' and dots without touching the file system. The remaining methods delete
 * files, name picked content, make content URIs for sharing and format byte counts, and they share
 * no state.
 */
package com.belvofen.fulcrum.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * The app keeps its files in one folder per FulcrumDirectoryType under its external files
 * directory (its internal files directory when there is no external storage).
 */
public class FileUtils {

    public enum FulcrumDirectoryType {
        /**
         * The constant names are used as folder names, so renaming one changes where its files are
         * kept.
         */
        attachments, backups, maps, profiles, reports, thumbnails
    }

    /**
     * File types that open in a viewer of their own.
     */
    public enum FulcrumFormatType {
        png, jpg, jpeg, gif, pdf, mp4;

        /**
         * The type for an extension, in any case; null for other extensions.
         */
        public static FulcrumFormatType stringValue(String extension) {
            if (extension != null) {
                for (FulcrumFormatType type : values()) {
                    // For example, "JPG" gives jpg and "tiff" gives null.
                    if (type.name().equalsIgnoreCase(extension)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    private static final String THUMBNAIL_SUFFIX = "_thumbnail.jpg";

    private static final String[] BYTE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * The folder for the type, created if needed.
     */
    public static File getFulcrumDataDir(Context context, FulcrumDirectoryType type) {
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File directory = new File(root, type.name());
        if (!directory.isDirectory() && !directory.mkdirs()) {
            // A failure to create the folder is only logged; the path is returned anyway.
            FulcrumLogger.log("FileUtils", "Could not create %s", directory);
        }
        return directory;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the file if there is one; null is allowed. True when a file was deleted.
     */
    public static boolean delete(File file) {
        // Each check short-circuits, so null or a missing file returns false without calling
        // delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * The extension after the name's last dot, without the dot, as written; "" when there is
     * none. For example "a/b.c/photo.JPG" gives "JPG".
     */
    public static String getExtension(String path) {
        String name = getFilenameWithExtensionFromPath(path);
        int dot = name.lastIndexOf('.');
        // "archive.tar.gz" gives "gz" and "README" gives "".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * The last path segment, for example "photo.jpg" for "a/b/photo.jpg"; "" for null.
     */
    public static String getFilenameWithExtensionFromPath(String path) {
        if (path == null) {
            return "";
        }
        // With no '/', lastIndexOf gives -1, so the whole string is returned. A path ending in '/'
        // gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The name before its first dot, so "a/b/layer.mbtiles.tmp" gives "layer".
     */
    public static String getFilenameFromPath(String path) {
        String name = getFilenameWithExtensionFromPath(path);
        int dot = name.indexOf('.');
        // Unlike getExtension, this cuts at the first dot, so a name starting with a dot gives "".
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * Where the thumbnail of a media file goes: the thumbnails folder, under the file's name.
     */
    public static String generateThumbnailPath(Context context, String path) {
        String name = getFilenameWithExtensionFromPath(path);
        int dot = name.lastIndexOf('.');
        // Cuts at the last dot, and only when that dot is not the first character. So
        // "a/clip.v2.mp4" gives "clip.v2_thumbnail.jpg" and ".hidden" gives
        // ".hidden_thumbnail.jpg".
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(getFulcrumDataDir(context, FulcrumDirectoryType.thumbnails), base + THUMBNAIL_SUFFIX).getAbsolutePath();
    }

    /**
     * The display name of picked content, else the URI's last segment. The cursor (from a query
     * of the URI; null allowed) is closed.
     */
    public static String getLayerFileName(Uri uri, Cursor cursor) {
        String name = null;
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // A cursor without the display-name column, or with no rows, leaves name null, and
                // the URI's last segment is used instead.
                if (index >= 0 && cursor.moveToFirst()) {
                    name = cursor.getString(index);
                }
            } finally {
                // Closed in finally so the cursor is released even if reading the column throws.
                cursor.close();
            }
        }
        if (name == null && uri != null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * A content URI through the app's file provider, which other apps can be granted.
     */
    public static Uri getShareableUriForFile(Context context, File file) {
        // The authority is the package name plus ".fileprovider". It must match a FileProvider
        // declared in the manifest, and the file must lie in one of its configured paths, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
    }

    /**
     * For example 1536 gives "1.5 KB".
     */
    public static String toHumanReadableBytes(double bytes) {
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 5,000,000 becomes about 4882.8 KB and then about 4.77 MB, printed as "4.8 MB". Values
        // past 1024 TB stay in TB.
        while (bytes >= 1024 && unit < BYTE_UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        // Plain bytes are whole numbers, so unit 0 prints no decimals. The default locale decides
        // the decimal separator.
        return unit == 0 ? String.format(Locale.getDefault(), "%.0f %s", bytes, BYTE_UNITS[0])
                : String.format(Locale.getDefault(), "%.1f %s", bytes, BYTE_UNITS[unit]);
    }
}
