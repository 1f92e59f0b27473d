/*
 * Carries the linked form's row id and two flags that LinkedAppFormElement reads before it opens
 * the editor.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

data class LinkedAppFormAttributes(
    val rowID: Long?,
    val hasRequiredElements: Boolean,
    val isFormAvailable: Boolean
)
