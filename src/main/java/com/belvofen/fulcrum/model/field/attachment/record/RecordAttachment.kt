package com.belvofen.fulcrum.model.field.attachment.record

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.util.FileUtils

import java.io.File

import kotlin.jvm.JvmStatic

/**
 * Attachment typed RECORD_ATTACHMENT, stored under the attachments data directory.
 */
class RecordAttachment : Attachment {
    override fun getType(): Attachment.Type = Attachment.Type.RECORD_ATTACHMENT

    constructor(key: String) : super(key)
    constructor(cursor: Cursor) : super(cursor)
    constructor(parcel: Parcel) : super(parcel)
    constructor(key: String, path: String, thumbnailPath: String?) : super(key, path, thumbnailPath)
    constructor(key: String, uri: Uri, thumbnailPath: String?) : super(key, uri, thumbnailPath)

    override fun generateFile(context: Context, contentType: String): File {
        val attachmentsDirectory = FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.attachments)

        // contentType is used directly as the file name, e.g. "x" gives <attachments dir>/x.
        return File(attachmentsDirectory, contentType)
    }

    override fun canEqual(other: Any): Boolean {
        return other is RecordAttachment
    }

    /**
     * Writes nothing beyond the base fields, so the Parcel constructor reads the same layout.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it through the static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<RecordAttachment> {
        override fun createFromParcel(parcel: Parcel): RecordAttachment {
            return RecordAttachment(parcel)
        }

        override fun newArray(size: Int): Array<RecordAttachment?> {
            return arrayOfNulls(size)
        }

        /**
         * fetch all record attachment
         *
         * @param account the instance of the account
         * @param record the instance of the record
         * @param includeUploaded whether uploaded attachments are included
         * @return List<[Attachment]>
         */
        @JvmStatic
        fun getRecordAttachment(account: Account, record: Record?, includeUploaded: Boolean): List<Attachment> {
            // Type string passed to the shared query; must match the stored attachment type.
            val attachmentType = "record_attachment"
            return Attachment.getAttachments(account, record, includeUploaded, attachmentType)
        }

        /**
         * fetch all attachment that belongs to a specific record and form
         *
         * @param recordID the parent record id
         * @param formID the parent form id
         * @return List<[Attachment]>
         */
        fun getItems(recordID: String, formID: String): List<Attachment> = Attachment.getAttachmentsByRecordAndForm(recordID, formID)
    }
}
