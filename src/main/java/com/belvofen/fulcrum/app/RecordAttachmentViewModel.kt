/*
 * Narrows a list of attachment items to those whose names contain the search text, ignoring case.
 */
package com.belvofen.fulcrum.app

import androidx.lifecycle.ViewModel

import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentItemValue

import java.util.Locale

class RecordAttachmentViewModel : ViewModel() {

    fun searchAttachmentList(
        query: String,
        attachments: ArrayList<RecordAttachmentItemValue>
    ): ArrayList<RecordAttachmentItemValue> {
        // strips spaces and control characters from both ends
        val search = query.trim { it <= ' ' }
        // Both sides are lowercased with the default locale. For example, the query " Map "
        // becomes "map" and matches "Site_MAP.pdf".
        return attachments.filter { attachment -> attachment.name.lowercase(Locale.getDefault()).contains(search.lowercase(Locale.getDefault())) } as ArrayList<RecordAttachmentItemValue>;
    }
}
