/*
 * Filters a form's attachments by a case-insensitive substring of the file name.
 * searchAttachmentList collects the matching names in lowercase. loadAttachments then fetches the
 * form's attachments again through formAttachmentResolve and keeps only those whose lowercased
 * name is among the matches.
 */
package com.belvofen.fulcrum.app

import android.text.TextUtils

import androidx.lifecycle.ViewModel

import com.belvofen.fulcrum.model.FormAttachment
import com.belvofen.fulcrum.model.field.attachment.Attachment

import java.util.Locale

class FormAttachmentViewModel : ViewModel() {

    /**
     * Replaceable source of a form's attachments, which defaults to FormAttachment.getItems.
     * loadAttachments reads through it.
     */
    var formAttachmentResolve: (String) -> List<Attachment> = {
        remoteId: String -> FormAttachment.getItems(remoteId)
    }

    fun searchAttachmentList(remoteFormID:String, query: String, attachments: ArrayList<Attachment>): ArrayList<Attachment> {

        // Trims characters up to and including space from both ends. A query that is blank after
        // trimming collects no names, so the result is empty. For example, " Rep " becomes "rep",
        // which matches Report.pdf as report.pdf.
        val subString   = query.trim { it <= ' ' }
        var attachmentsList = mutableListOf<String>()

        if (!TextUtils.isEmpty(subString)) {
            //filter based on input text
            for (attachment in attachments) {
                val filename = attachment.fileName.toLowerCase(Locale.getDefault())
                if (filename.contains(subString.toLowerCase(Locale.getDefault())))
                    attachmentsList.add(filename.toLowerCase(Locale.getDefault()))
            }
        }

        return loadAttachments(remoteFormID, attachmentsList)
    }

    private fun loadAttachments(remoteFormID: String, attachmentsList: List<String>? = null): ArrayList<Attachment> {
        var formAttachments = ArrayList<Attachment>()
        // Every reloaded attachment whose lowercased name was matched is kept, so two files whose
        // names differ only in case both appear.
        for (attachment in formAttachmentResolve(remoteFormID))
            if (attachmentsList != null) {
                val filename = attachment.fileName.toLowerCase(Locale.getDefault())
                if (attachmentsList.indexOf(filename) >= 0 ) formAttachments.add(attachment)
            }
        return formAttachments
    }
}
