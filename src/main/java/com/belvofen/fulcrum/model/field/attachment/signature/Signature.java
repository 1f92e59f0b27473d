/*
 * Represents one signature image attachment: the signature type constant for lookups, a
 * "signature" file prefix and png as the default extension. Unlike Audio, Photo and Video, it has
 * no static file helper, so its file path comes only from generateFile on an instance.
 */
package com.belvofen.fulcrum.model.field.attachment.signature;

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
 * The image of a signature field, stored as signature-<id>.<ext> in the attachments directory.
 */
public class Signature extends Attachment {

    /**
     * Required by Parcelable: it rebuilds a Signature from a Parcel through the private
     * constructor.
     */
    public static final Parcelable.Creator<Signature> CREATOR = new Parcelable.Creator<Signature>() {
        @Override
        public Signature createFromParcel(Parcel source) {
            return new Signature(source);
        }

        @Override
        public Signature[] newArray(int size) {
            return new Signature[size];
        }
    };

    public Signature(String remoteID) {
        super(remoteID);
    }

    public Signature(Cursor cursor) {
        super(cursor);
    }

    private Signature(Parcel in) {
        super(in);
    }

    /**
     * The account's signatures of the record (of every record when null).
     */
    public static List<Attachment> getSignatures(Account account, Record record, boolean includeUploaded) {
        // TYPE_SIGNATURE limits the shared Attachment query to signature rows.
        return getAttachments(account, record, includeUploaded, TYPE_SIGNATURE);
    }

    @Override
    public Type getType() {
        return Type.SIGNATURE;
    }

    @Override
    public File generateFile(Context context, String contentType) {
        // Uses the remote ID as the file's ID. png plays the role that m4a, jpg and mp4 play for
        // the other attachment types.
        return attachmentFile(context, "signature", getRemoteID(), contentType, "png");
    }

    @Override
    public boolean canEqual(Object other) {
        // Equality is limited to other Signature objects.
        return other instanceof Signature;
    }
}
