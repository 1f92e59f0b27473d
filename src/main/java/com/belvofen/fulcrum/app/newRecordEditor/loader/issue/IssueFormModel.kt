/*
 * Groups issue form elements with an optional resolve section and resolve elements; all default
 * empty.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement

data class IssueFormModel(
    val issueForm: List<FormElement> = listOf(),
    val resolveSection: FormElement? = null,
    val resolveForm: List<FormElement> = listOf()
)
