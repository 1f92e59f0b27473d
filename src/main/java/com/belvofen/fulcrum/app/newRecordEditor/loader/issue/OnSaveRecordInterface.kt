/*
 * Declares three save entry points for an issue record: creating one from a form id and returning
 * its Long id, editing a record from a flat element list, and saving a viewed record from an
 * IssueFormModel.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import android.location.Location
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.OnSaveInterface

interface OnSaveRecordInterface : OnSaveInterface {
    fun saveNewIssue(
        elements: IssueFormModel,
        formId: Long,
        location: Location?,
        startTime: Long
    ): Long
    fun editIssue(
        elements: List<FormElement>,
        recordId: Long,
        location: Location?,
        startTime: Long
    )

    fun viewIssue(
        elements: IssueFormModel,
        recordId: Long,
        location: Location?,
        startTime: Long
    )
}
