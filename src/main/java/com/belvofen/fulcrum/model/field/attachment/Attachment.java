/*
 * Maps rows of the "attachments" table to typed attachment objects and back. The static finders
 * build an AND-joined WHERE clause, query the app database, and turn each row into a subclass
 * through getTypedInstance, which chooses by the type column. An instance can come from a cursor,
 * a parcel or a remote ID. The parcel constructor must read fields in the order writeToParcel
 * writes them, and getContentValues writes the same columns the cursor constructor reads. Deleting
 * an attachment removes its path-one, path-two and thumbnail files before the row.
 */
package com.belvofen.fulcrum.model.field.attachment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.belvofen.fulcrum.app.Fulcrum;
import com.belvofen.fulcrum.data.PersistentObject;
import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.FormAttachment;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.audio.Audio;
import com.belvofen.fulcrum.model.field.attachment.photo.Photo;
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachment;
import com.belvofen.fulcrum.model.field.attachment.signature.Signature;
import com.belvofen.fulcrum.model.field.attachment.video.Video;
import com.belvofen.fulcrum.util.CursorUtils;
import com.belvofen.fulcrum.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply getType, generateFile and canEqual; identity is the account row ID plus the
 * remote ID.
 */
public abstract class Attachment extends PersistentObject {

    /**
     * Values of the type column, matched case-insensitively in getTypedInstance; the remote-ID
     * constructor stores getType().name() in lower case, so FORM_ATTACHMENT becomes
     * "form_attachment", which equals this constant.
     */
    public static final String TYPE_FORM_ATTACHMENT = "form_attachment";
    public static final String TYPE_RECORD_ATTACHMENT = "record_attachment";
    public static final String TYPE_PHOTO = "photo";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_SIGNATURE = "signature";
    public static final String TABLE_NAME = "attachments";
    public static final String COLUMN_RECORD_ID = "record_id";
    public static final String COLUMN_FORM_ID = "form_id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_LOCAL_URI = "local_uri";
    public static final String COLUMN_ACCOUNT_ID = "account_id";
    public static final String COLUMN_PATH_ONE = "path_one";
    public static final String COLUMN_PATH_TWO = "path_two";
    public static final String COLUMN_FILE_NAME = "file_name";
    public static final String COLUMN_UPLOADED = "uploaded";
    public static final String COLUMN_REMOTE_ID = "remote_id";

    public static final String COLUMN_THUMBNAIL_PATH = "thumbnail_path";

    /**
     * Final because it is set once, from the active account, the cursor or the parcel; equals and
     * hashCode depend on it.
     */
    private final long mAccountID;
    private String mRemoteID;
    private String mPathOne;
    private String mPathTwo;
    private String mFileName;
    private boolean mUploaded;
    private String mType;
    private String mFormID;
    private String mRecordID;
    private String mThumbnailPath;

    public static File getStorageDirectory(Context context) {
        return FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.attachments);
    }

    /**
     * The file <prefix>-<id>.<extension> in the storage directory; the extension comes from the content type, the
     * fallback when it is unknown. The file is not created.
     */
    protected static File attachmentFile(Context context, String prefix, String id, String contentType, String fallback) {
        // When the MIME type has no known extension the fallback is used; for example prefix
        // "photo", id "a1", an unknown type and fallback "jpg" give photo-a1.jpg in the storage
        // directory.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType);
        return new File(getStorageDirectory(context), prefix + "-" + id + "." + (TextUtils.isEmpty(extension) ? fallback : extension));
    }

    public static Attachment findByRemoteID(String remoteID) {
        return findByRemoteID(remoteID, Fulcrum.getDatabase());
    }

    /**
     * Returns the first matching row only, or null when no row matches or its type is not
     * recognised; if several rows share the remote ID, which one comes first is not ordered.
     */
    public static Attachment findByRemoteID(String remoteID, SQLiteDatabase db){
        Attachment attachment = null;
        Cursor cursor = db.query(
                TABLE_NAME, null,
                COLUMN_REMOTE_ID + " = ?", new String[] { remoteID },
                null, null,
                null);
        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the
            // isAfterLast check is what detects "not found".
            cursor.moveToFirst();
            if (!cursor.isAfterLast()){
                attachment = Attachment.getTypedInstance(cursor);
            }
            cursor.close();
        }
        return attachment;
    }

    /**
     * Each filter is optional and ANDed. A null record still requires a record ID, an empty type
     * skips the type filter, and includeUploaded false keeps only non-uploaded rows. For example,
     * account row 7, no record, type "photo" and includeUploaded false give "account_id = ? AND
     * record_id IS NOT NULL AND type = ? AND uploaded = 0" with args ["7", "photo"].
     */
    public static List<Attachment> getAttachments(Account account, Record record, boolean includeUploaded, String type) {
        List<Attachment> attachments = new ArrayList<>();

        List<String> whereClauses = new ArrayList<>();
        List<String> whereValues = new ArrayList<>();

        if (account!=null) {
            whereClauses.add(COLUMN_ACCOUNT_ID + " = ?");
            whereValues.add(String.valueOf(account.getRowID()));
        }

        if (record!=null) {
            whereClauses.add(COLUMN_RECORD_ID + " = ?");
            whereValues.add(record.getUniqueID());
        } else {
            whereClauses.add(COLUMN_RECORD_ID + " IS NOT NULL");
        }

        if (!TextUtils.isEmpty(type)) {
            whereClauses.add(COLUMN_TYPE + " = ?");
            whereValues.add(type);
        }

        if (!includeUploaded)
            whereClauses.add(COLUMN_UPLOADED + " = 0");

        // The record clause is always added, so the joined clause is never empty.
        String whereClause = TextUtils.join(" AND ", whereClauses);
        String[] whereArgs = whereValues.toArray(new String[whereValues.size()]);

        SQLiteDatabase db = Fulcrum.getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // getTypedInstance returns null for an unrecognised type, so the list can hold
                // null entries.
                attachments.add(getTypedInstance(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return attachments;
    }

    /**
     * formID must not be null, since isEmpty is called on it; an empty ID matches any row with a
     * form ID. Only non-uploaded form attachments are returned.
     */
    public static List<Attachment> getAttachments(String formID) {
        List<Attachment> attachments = new ArrayList<>();

        List<String> whereClauses = new ArrayList<>();
        List<String> whereValues = new ArrayList<>();

        if (!formID.isEmpty()) {
            whereClauses.add(COLUMN_FORM_ID + " = ?");
            whereValues.add(formID);
        } else {
            whereClauses.add(COLUMN_FORM_ID + " IS NOT NULL");
        }
        whereClauses.add(COLUMN_TYPE + " = ?");
        whereValues.add(TYPE_FORM_ATTACHMENT);

        whereClauses.add(COLUMN_UPLOADED + " = 0");

        String whereClause = TextUtils.join(" AND ", whereClauses);
        String[] whereArgs = whereValues.toArray(new String[whereValues.size()]);

        SQLiteDatabase db = Fulcrum.getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                attachments.add(getTypedInstance(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return attachments;
    }

    /**
     * recordID must not be null; an empty ID matches any row with a record ID. Only non-uploaded
     * record attachments are returned.
     */
    public static List<Attachment> getAttachmentsByRecord(String recordID) {
        List<Attachment> attachments = new ArrayList<>();

        List<String> whereClauses = new ArrayList<>();
        List<String> whereValues = new ArrayList<>();

        if (!recordID.isEmpty()) {
            whereClauses.add(COLUMN_RECORD_ID + " = ?");
            whereValues.add(recordID);
        } else {
            whereClauses.add(COLUMN_RECORD_ID + " IS NOT NULL");
        }
        whereClauses.add(COLUMN_TYPE + " = ?");
        whereValues.add(TYPE_RECORD_ATTACHMENT);

        whereClauses.add(COLUMN_UPLOADED + " = 0");

        String whereClause = TextUtils.join(" AND ", whereClauses);
        String[] whereArgs = whereValues.toArray(new String[whereValues.size()]);

        SQLiteDatabase db = Fulcrum.getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                attachments.add(getTypedInstance(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return attachments;
    }

    /**
     * Unlike the finders above, this one has no uploaded filter. Empty IDs add no clause, so two
     * empty strings return every record attachment. Neither argument may be null.
     */
    public static List<Attachment> getAttachmentsByRecordAndForm(String recordID, String formID) {
        List<Attachment> attachments = new ArrayList<>();

        List<String> whereClauses = new ArrayList<>();
        List<String> whereValues = new ArrayList<>();

        if (!recordID.isEmpty()) {
            whereClauses.add(COLUMN_RECORD_ID + " = ?");
            whereValues.add(recordID);
        }
        if (!formID.isEmpty()) {
            whereClauses.add(COLUMN_FORM_ID + " = ?");
            whereValues.add(formID);
        }
        whereClauses.add(COLUMN_TYPE+ " = ?");
        whereValues.add(TYPE_RECORD_ATTACHMENT);

        String whereClause = TextUtils.join(" AND ", whereClauses);
        String[] whereArgs = whereValues.toArray(new String[whereValues.size()]);

        SQLiteDatabase db = Fulcrum.getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                attachments.add(getTypedInstance(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return attachments;
    }

    /**
     * Rows whose type matches none of the six constants yield null.
     */
    public static Attachment getTypedInstance(Cursor cursor) {
        String type = CursorUtils.getString(cursor, COLUMN_TYPE);

        if (TYPE_PHOTO.equalsIgnoreCase(type)) {
            return new Photo(cursor);
        }
        if (TYPE_VIDEO.equalsIgnoreCase(type)) {
            return new Video(cursor);
        }
        if (TYPE_SIGNATURE.equalsIgnoreCase(type)) {
            return new Signature(cursor);
        }
        if (TYPE_AUDIO.equalsIgnoreCase(type)) {
            return new Audio(cursor);
        }
        if (TYPE_FORM_ATTACHMENT.equalsIgnoreCase(type)) {
            return new FormAttachment(cursor);
        }
        if (TYPE_RECORD_ATTACHMENT.equalsIgnoreCase(type)) {
            return new RecordAttachment(cursor);
        }
        return null;
    }

    /**
     * ISSUE has no case here, so it returns null.
     */
    public static Attachment getTypedInstance(Attachment.Type type, String remoteID) {
        switch (type) {
            case FORM_ATTACHMENT:
                return new FormAttachment(remoteID);
            case RECORD_ATTACHMENT:
                return new RecordAttachment(remoteID);
            case PHOTO:
                return new Photo(remoteID);
            case VIDEO:
                return new Video(remoteID);
            case AUDIO:
                return new Audio(remoteID);
            case SIGNATURE:
                return new Signature(remoteID);
        }
        return null;
    }

    /**
     * Builds track-<id>.json in the storage directory without creating it.
     */
    public static File generateTrackFile(Context context, String id) {
        File storageDirectory = getStorageDirectory(context);
        return new File(storageDirectory, "track-" + id + ".json");
    }

    /**
     * Called from the remote-ID constructor, so it runs before subclass field initialisers and
     * must not rely on subclass fields.
     */
    public abstract Type getType();

    public abstract File generateFile(Context context, String suffix);

    /**
     * equals calls this on the other object so that two different subclasses with the same account
     * and remote ID are not treated as equal.
     */
    public abstract boolean canEqual(Object other);

    /**
     * The read order must match writeToParcel exactly; a reordering on either side shifts every
     * later field.
     */
    protected Attachment(Parcel in) {
        super(in);

        mAccountID = in.readLong();
        mFormID = in.readString();
        mRemoteID = in.readString();
        mRecordID = in.readString();
        mPathOne = in.readString();
        mPathTwo = in.readString();
        mFileName = in.readString();
        // The flag travels as an int, 1 for true and 0 for false.
        mUploaded = in.readInt() == 1;
        mThumbnailPath = in.readString();
        mType = in.readString();
    }

    public Attachment(String remoteID) {
        super();

        mRemoteID = remoteID;
        mAccountID = Account.getActiveAccount().getRowID();
        // For example a subclass returning Type.PHOTO gets mType "photo"; Locale.ROOT keeps the
        // lower-casing independent of the device locale.
        mType = getType().name().toLowerCase(Locale.ROOT);
    }

    public Attachment(String remoteID, String pathOne, String thumbnailPath) {
        this(remoteID);
        setPathOne(pathOne,thumbnailPath);
    }

    /**
     * The Uri is reduced to its path by setPathOne.
     */
    public Attachment(String remoteID, Uri pathOne, String thumbnailPath) {
        this(remoteID);
        setPathOne(pathOne,thumbnailPath);
    }

    /**
     * Fields are read by column name through CursorUtils, so column order in the query does not
     * matter.
     */
    public Attachment(Cursor cursor) {
        super(cursor);

        mAccountID = CursorUtils.getLong(cursor, COLUMN_ACCOUNT_ID);
        mRemoteID = CursorUtils.getString(cursor, COLUMN_REMOTE_ID);
        mFormID = CursorUtils.getString(cursor, COLUMN_FORM_ID);
        mRecordID = CursorUtils.getString(cursor, COLUMN_RECORD_ID);
        mPathOne = CursorUtils.getString(cursor, COLUMN_PATH_ONE);
        mPathTwo = CursorUtils.getString(cursor, COLUMN_PATH_TWO);
        mFileName = CursorUtils.getString(cursor, COLUMN_FILE_NAME);
        mUploaded = CursorUtils.getBoolean(cursor, COLUMN_UPLOADED);
        mThumbnailPath = CursorUtils.getString(cursor, COLUMN_THUMBNAIL_PATH);
        mType = CursorUtils.getString(cursor, COLUMN_TYPE);
    }

    /**
     * Writes in the same order the parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(mAccountID);
        dest.writeString(mFormID);
        dest.writeString(getRemoteID());
        dest.writeString(mRecordID);
        dest.writeString(mPathOne);
        dest.writeString(mPathTwo);
        dest.writeString(mFileName);
        dest.writeInt(mUploaded ? 1 : 0);
        dest.writeString(mThumbnailPath);
        dest.writeString(mType);
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    public String getRemoteID() {
        return mRemoteID;
    }

    public String getFormID() {
        return mFormID;
    }

    public void setFormID(String formID){
        mFormID = formID;
    }

    public String getRecordID() {
        return mRecordID;
    }

    public void setRecordID(String id){
        mRecordID = id;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setRemoteID(String remoteID){
        mRemoteID = remoteID;
    }

    public void setRecord(Record record) {
        setRecordID(record.getUniqueID());
    }

    /**
     * Returns a file URI for path one, or null when no path is set.
     */
    public Uri getUriOne() {
        File fileOne = getFileOne();
        return fileOne != null ? Uri.fromFile(fileOne) : null;
    }

    public File getFileOne() {
        return !TextUtils.isEmpty(mPathOne) ? new File(mPathOne) : null;
    }

    /**
     * A null file clears both the path and the thumbnail.
     */
    public void setPathOne(File file,String thumbnail) {
        if (file != null) {
            mPathOne = file.getAbsolutePath();
            mThumbnailPath = thumbnail;
        } else {
            mPathOne = null;
            mThumbnailPath = null;
        }
    }

    /**
     * Only the URI's path component is stored; a null URI clears both the path and the thumbnail.
     */
    public void setPathOne(Uri uri,String thumbnail) {
        if (uri != null) {
            mPathOne = uri.getPath();
            mThumbnailPath = thumbnail;
        } else {
            mPathOne = null;
            mThumbnailPath = null;
        }
    }

    /**
     * Stores both values as given, so a null path can sit beside a non-null thumbnail.
     */
    public void setPathOne(String path,String thumbnail) {
        mPathOne = path;
        mThumbnailPath = thumbnail;
    }

    public File getFileTwo() {
        return !TextUtils.isEmpty(mPathTwo) ? new File(mPathTwo) : null;
    }

    public void setPathTwo(String path) {
        mPathTwo = path;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public File getThumbnail() {
        return TextUtils.isEmpty(mThumbnailPath) ? null : new File(mThumbnailPath);
    }

    public boolean isUploaded() {
        return mUploaded;
    }

    public void setUploaded(boolean uploaded) {
        mUploaded = uploaded;
    }

    /**
     * True only when a path is set and the file exists on disk at the time of the call.
     */
    public boolean isFileOneAvailable() {
        File file = getFileOne();
        return file != null && file.exists();
    }

    @Override
    public String toString() {
        // For example a Photo with remote ID "abc" prints as Photo<abc>.
        return String.format("%s<%s>", getClass().getSimpleName(), getRemoteID());
    }

    /**
     * Equality uses the account row ID and the remote ID only; TextUtils.equals treats two null
     * remote IDs as equal, while paths, flags and type are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attachment)) return false;
        final Attachment other = (Attachment) o;
        if (!other.canEqual(this)) return false;
        if (mAccountID != other.mAccountID) return false;
        if (!TextUtils.equals(getRemoteID(), other.getRemoteID())) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit account ID into an int and mixes in the remote ID, matching the fields
        // equals compares.
        int result = (int) (mAccountID ^ (mAccountID >>> 32));
        result = result * 31 + (mRemoteID != null ? mRemoteID.hashCode() : 0);
        return result;
    }

    @Override
    protected ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put(COLUMN_ACCOUNT_ID, mAccountID);
        values.put(COLUMN_REMOTE_ID, getRemoteID());
        values.put(COLUMN_FORM_ID, mFormID);
        values.put(COLUMN_RECORD_ID, mRecordID);
        values.put(COLUMN_PATH_ONE, mPathOne);
        values.put(COLUMN_PATH_TWO, mPathTwo);
        values.put(COLUMN_FILE_NAME, mFileName);
        values.put(COLUMN_UPLOADED, mUploaded);
        values.put(COLUMN_TYPE, mType);
        values.put(COLUMN_THUMBNAIL_PATH,mThumbnailPath);

        return values;
    }

    @Override
    protected void delete(SQLiteDatabase db, Bundle receivedBundle) {
        // The files are removed before the row is deleted through the superclass.
        FileUtils.delete(getFileOne());
        FileUtils.delete(getFileTwo());
        FileUtils.delete(getThumbnail());
        super.delete(db, receivedBundle);
    }

    /**
     * ISSUE has no subclass and no type-column constant here, so getTypedInstance returns null for
     * it.
     */
    public enum Type {
        PHOTO, VIDEO, SIGNATURE, AUDIO, FORM_ATTACHMENT, RECORD_ATTACHMENT, ISSUE;

        Type(){}

        /**
         * Maps 1 to 6 to the constants in declaration order, which matches their ordinals. 0 and
         * any other value fall back to PHOTO, so 3 gives AUDIO and 9 gives PHOTO.
         */
        public static Type valueOf(int i) {
            Type type = Type.PHOTO;

            switch (i) {
                case 6: type = Type.ISSUE;break;
                case 5: type = Type.RECORD_ATTACHMENT;break;
                case 4: type = Type.FORM_ATTACHMENT;break;
                case 3: type = Type.AUDIO;break;
                case 2: type = Type.SIGNATURE;break;
                case 1: type = Type.VIDEO;break;
            }

            return type;
        }
    }

}
