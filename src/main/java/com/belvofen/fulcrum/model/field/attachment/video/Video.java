/*
 * Represents one video attachment and fills in Attachment's storage details for it: the video type
 * constant for lookups, the "video" file prefix and mp4 as the default extension. Instances come
 * from a remote ID, a cursor row or a Parcel. A static helper also wraps the generated file as a
 * file URI for code that takes a Uri.
 */
package com.belvofen.fulcrum.model.field.attachment.video;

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
 * A video of a video field, with its GPS track (if recorded) as the
 * second file, stored as video-<id>.<ext> in the attachments directory.
 */
public class Video extends Attachment {

    /**
     * Required by Parcelable: it rebuilds a Video from a Parcel through the private constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public Video(String remoteID) {
        super(remoteID);
    }

    public Video(Cursor cursor) {
        super(cursor);
    }

    private Video(Parcel in) {
        super(in);
    }

    /**
     * The account's videos of the record (of every record when null).
     */
    public static List<Attachment> getVideos(Account account, Record record, boolean includeUploaded) {
        // TYPE_VIDEO limits the shared Attachment query to video rows.
        return getAttachments(account, record, includeUploaded, TYPE_VIDEO);
    }

    /**
     * The extension comes from the content type, mp4 when it is unknown. The file is not created.
     */
    public static File generateVideoFile(Context context, String id, String contentType) {
        return attachmentFile(context, "video", id, contentType, "mp4");
    }

    public static Uri generateVideoURI(Context context, String id, String contentType) {
        // Builds the same File as generateVideoFile and wraps it in a file Uri; nothing is created
        // on disk.
        return Uri.fromFile(generateVideoFile(context, id, contentType));
    }

    @Override
    public Type getType() {
        return Type.VIDEO;
    }

    @Override
    public File generateFile(Context context, String contentType) {
        // The remote ID serves as the file's ID, so the path follows from the ID and content type
        // alone.
        return generateVideoFile(context, getRemoteID(), contentType);
    }

    @Override
    public boolean canEqual(Object other) {
        // Equality is limited to other Video objects.
        return other instanceof Video;
    }
}
