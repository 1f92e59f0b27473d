/*
 * Represents one photo attachment and fills in Attachment's storage details for it: the photo type
 * constant for lookups, the "photo" file prefix and jpg as the default extension. Besides the
 * remote-ID, cursor and Parcel constructors, it can be built with a URI and a thumbnail path. It
 * can also wrap its generated file as a file URI for code that takes a Uri.
 */
package com.belvofen.fulcrum.model.field.attachment.photo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;

import java.io.File;
import java.util.List;

/**
 * A photo of a photo field, stored as photo-<id>.<ext> in the attachments directory.
 */
public class Photo extends Attachment {

    /**
     * Required by Parcelable: it rebuilds a Photo from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public Photo(String remoteID) {
        super(remoteID);
    }

    public Photo(String remoteID, Uri uri, String thumbnailPath) {
        // The URI and thumbnail path are passed to Attachment as given.
        super(remoteID, uri, thumbnailPath);
    }

    public Photo(Cursor cursor) {
        super(cursor);
    }

    private Photo(Parcel in) {
        super(in);
    }

    /**
     * The account's photos of the record (of every record when null).
     */
    public static List<Attachment> getPhotos(Account account, Record record, boolean includeUploaded) {
        // TYPE_PHOTO limits the shared Attachment query to photo rows.
        return getAttachments(account, record, includeUploaded, TYPE_PHOTO);
    }

    /**
     * The extension comes from the content type, jpg when it is unknown. The file is not created.
     */
    public static File generatePhotoFile(Context context, String id, String contentType) {
        return attachmentFile(context, "photo", id, contentType, "jpg");
    }

    public static Uri generatePhotoURI(Context context, String id, String contentType) {
        // Builds the same File as generatePhotoFile and wraps it in a file Uri; like that method,
        // it creates nothing on disk.
        return Uri.fromFile(generatePhotoFile(context, id, contentType));
    }

    @Override
    public Type getType() {
        return Type.PHOTO;
    }

    @Override
    public File generateFile(Context context, String contentType) {
        // The remote ID serves as the file's ID, so the path follows from the ID and content type
        // alone.
        return generatePhotoFile(context, getRemoteID(), contentType);
    }

    @Override
    public boolean canEqual(Object other) {
        // Equality is limited to other Photo objects.
        return other instanceof Photo;
    }
}
