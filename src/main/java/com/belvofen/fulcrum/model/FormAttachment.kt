/*
 * Attachment kind tied to a form, whose files live under the app's attachments data directory.
 * Construction and parcelling defer to Attachment, and canEqual accepts only other FormAttachment
 * objects. The CREATOR companion both restores instances from a Parcel and lists a form's
 * attachments.
 */
package com.belvofen.fulcrum.model

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.belvofen.fulcrum.model.field.attachment.Attachment
import com.belvofen.fulcrum.util.FileUtils
import java.io.File

class FormAttachment : Attachment {

    constructor(key: String?) : super(key)

    constructor(key: String?, filePath: String?, thumbnailPath: String?) : super(key, filePath, thumbnailPath)

    constructor(key: String?, localUri: Uri?, thumbnailPath: String?) : super(key, localUri, thumbnailPath)

    constructor(cursor: Cursor?) : super(cursor)

    constructor(parcel: Parcel?) : super(parcel)

    /**
     * The contentType string becomes the file's name under the attachments directory; creating the
     * File object writes nothing to disk.
     */
    override fun generateFile(context: Context, contentType: String): File {
        val baseDir = FileUtils.getFulcrumDataDir(context, FileUtils.FulcrumDirectoryType.attachments)
        return File(baseDir, contentType)
    }

    override fun getType() = Type.FORM_ATTACHMENT

    override fun canEqual(other: Any): Boolean = other is FormAttachment

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FormAttachment> {
        override fun createFromParcel(parcel: Parcel): FormAttachment = FormAttachment(parcel)

        override fun newArray(size: Int): Array<FormAttachment?> = arrayOfNulls(size)

        /**
         * Delegates to Attachment.getAttachments with the remote form ID.
         */
        fun getItems(remoteFormID: String): List<Attachment> = Attachment.getAttachments(remoteFormID)
    }
}
