/*
 * Represents one audio attachment and fills in Attachment's storage details for it: the audio type
 * constant for lookups, the "audio" file prefix and m4a as the default extension. Instances come
 * from a remote ID, from a database cursor row, or from a Parcel through CREATOR.
 */
package com.belvofen.fulcrum.model.field.attachment.audio;

import android.content.Context;
import android.database.Cursor;

import android.os.Parcel;
import android.os.Parcelable;

import com.belvofen.fulcrum.model.Account;
import com.belvofen.fulcrum.model.Record;
import com.belvofen.fulcrum.model.field.attachment.Attachment;

import java.io.File;
import java.util.List;

/**
 * A recording of an audio field, with its GPS track (if recorded) as the
 * second file, stored as audio-<id>.<ext> in the attachments directory.
 */
public class Audio extends Attachment {

    /**
     * Required by Parcelable: it rebuilds an Audio from a Parcel through the private constructor,
     * which leaves the reading to Attachment.
     */
    public static final Parcelable.Creator<Audio> CREATOR = new Parcelable.Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel source) {
            return new Audio(source);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    public Audio(String remoteID) {
        super(remoteID);
    }

    public Audio(Cursor cursor) {
        super(cursor);
    }

    private Audio(Parcel in) {
        super(in);
    }

    /**
     * The account's audios of the record (of every record when null).
     */
    public static List<Attachment> getAudios(Account account, Record record, boolean includeUploaded) {
        // TYPE_AUDIO limits the shared Attachment query to audio rows.
        return getAttachments(account, record, includeUploaded, TYPE_AUDIO);
    }

    /**
     * The extension comes from the content type, m4a when it is unknown. The file is not created.
     */
    public static File generateAudioFile(Context context, String id, String contentType) {
        return attachmentFile(context, "audio", id, contentType, "m4a");
    }

    @Override
    public Type getType() {
        return Type.AUDIO;
    }

    @Override
    public File generateFile(Context context, String contentType) {
        // The remote ID serves as the file's ID, so the path follows from the ID and content type
        // alone.
        return generateAudioFile(context, getRemoteID(), contentType);
    }

    @Override
    public boolean canEqual(Object other) {
        // Equality is limited to other Audio objects, so a Photo or Video with the same fields is
        // not equal to this one.
        return other instanceof Audio;
    }
}
