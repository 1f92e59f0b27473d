/*
 * Maps file names and extensions to MIME types and back, and checks them against the attachment
 * type. Its own MIME_TYPES table is consulted first, then the platform MimeTypeMap, then a default
 * per attachment type. getAllowedExtensions gives a list of allowed extensions per type, or null
 * when any file is allowed. Both allow checks use the same list.
 */
package com.belvofen.fulcrum.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.belvofen.fulcrum.model.field.attachment.Attachment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of attachment files. Photos, videos, audio and signatures accept only the
 * extensions listed here; other attachments accept any file.
 */
public class MimeUtils {

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("m4v", "video/x-m4v");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/wav");
        MIME_TYPES.put("pdf", "application/pdf");
    }

    private static final List<String> PHOTO_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "3gp", "mov");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("m4a", "mp4", "aac", "mp3", "3gp", "wav");
    /**
     * Some extensions appear in more than one list: mp4 and 3gp are allowed for both video and
     * audio.
     */
    private static final List<String> SIGNATURE_EXTENSIONS = Arrays.asList("png", "jpg", "jpeg");

    public static String getMimeType(Uri uri, Attachment.Type type) {
        // A null Uri, or one with no path, ends with the attachment type's default or
        // application/octet-stream.
        return getMimeType(uri != null ? uri.getPath() : null, type);
    }

    public static String getMimeType(File file, Attachment.Type type) {
        return getMimeType(file != null ? file.getName() : null, type);
    }

    /**
     * The type for a file name, path or bare extension. An unknown extension gives the usual type
     * of the attachment type (JPEG, MP4, M4A, PNG), or application/octet-stream.
     */
    public static String getMimeType(String nameOrExtension, Attachment.Type type) {
        String extension = toExtension(nameOrExtension);
        String mimeType = MIME_TYPES.get(extension);
        // An empty extension, from null or a name ending in a dot, skips the platform lookup.
        if (mimeType == null && !extension.isEmpty()) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null && type != null) {
            // Only reached when neither table knows the extension. For example, "clip.xyz" with
            // VIDEO gives video/mp4, and with another type it gives application/octet-stream.
            switch (type) {
                case PHOTO:
                    return "image/jpeg";
                case VIDEO:
                    return "video/mp4";
                case AUDIO:
                    return "audio/mp4";
                case SIGNATURE:
                    return "image/png";
                default:
                    break;
            }
        }
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }

    /**
     * The usual extension (without a dot) for a MIME type, or null when unknown.
     */
    public static String getExtension(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        String normalized = mimeType.toLowerCase(Locale.US);
        for (Map.Entry<String, String> entry : MIME_TYPES.entrySet()) {
            // Both jpg and jpeg map to image/jpeg; skipping jpeg makes image/jpeg always give
            // "jpg", whatever the map's iteration order. The other types in the table each have a
            // single extension, so the match is unique.
            if (entry.getValue().equals(normalized) && !entry.getKey().equals("jpeg")) {
                return entry.getKey();
            }
        }
        // For types missing from the table, the platform answer is returned, which can be null.
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(normalized);
    }

    public static boolean isAllowedExtension(String extension, Attachment.Type type) {
        List<String> allowed = getAllowedExtensions(type);
        // A bare extension is lowercased, so "PNG" is allowed for a photo.
        return allowed == null || allowed.contains(toExtension(extension));
    }

    public static boolean isAllowedMimeType(String mimeType, Attachment.Type type) {
        List<String> allowed = getAllowedExtensions(type);
        if (allowed == null) {
            return true;
        }
        if (mimeType == null) {
            return false;
        }
        for (String extension : allowed) {
            // Only MIME types from the own table count. Because mp4 and 3gp are in the audio list,
            // video/mp4 and video/3gpp are accepted for audio too. A type the platform knows but
            // the table lacks, such as image/gif, is refused.
            if (mimeType.equalsIgnoreCase(MIME_TYPES.get(extension))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when any file is allowed.
     */
    private static List<String> getAllowedExtensions(Attachment.Type type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case PHOTO:
                return PHOTO_EXTENSIONS;
            case VIDEO:
                return VIDEO_EXTENSIONS;
            case AUDIO:
                return AUDIO_EXTENSIONS;
            case SIGNATURE:
                return SIGNATURE_EXTENSIONS;
            default:
                return null;
        }
    }

    private static String toExtension(String nameOrExtension) {
        if (nameOrExtension == null) {
            // An empty string makes both lookups in getMimeType miss.
            return "";
        }
        // Text without a dot is taken as a bare extension, so "jpg" and "photo.jpg" give the same
        // result. A dotless file name such as "README" is read as the extension "readme".
        String extension = nameOrExtension.contains(".") ? FileUtils.getExtension(nameOrExtension) : nameOrExtension;
        return extension.toLowerCase(Locale.US);
    }
}
