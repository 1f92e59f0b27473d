package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import android.content.Context
import android.location.Location
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement

/**
 * Builds issue form elements from a form and an optional location, or from a record.
 */
interface IssueFormElementsLoader {
    fun getFormElementsWithForm(formId: Long, location: Location?): IssueFormModel
    fun getFormElementsWithRecord(recordId: Long): List<FormElement>
    fun getFormElementsWithView(recordId: Long, isEditable: Boolean, issueState: IssueState, context: Context): IssueFormModel
}
