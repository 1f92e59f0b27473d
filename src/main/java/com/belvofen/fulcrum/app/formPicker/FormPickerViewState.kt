/*
 * Immutable snapshot the view model emits: the sync flag, emptiness and the active list mode.
 */
package com.belvofen.fulcrum.app.formPicker

data class FormPickerViewState(
    val isSynchronizing: Boolean,
    val isEmpty: Boolean,
    val listType: FormPickerListType,
)
