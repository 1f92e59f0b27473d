/*
 * Host hooks the view model drives: a query or loader per filter, cursor swap, loader restart, the
 * favorites setting and a resumed check.
 */
package com.belvofen.fulcrum.app.formPicker

import android.database.Cursor

import com.belvofen.fulcrum.data.FormLoader

interface FormPickerViewModelCallbacks {
    fun getFormCursor(currentFilter: String): Cursor
    fun getFormLoader(currentFilter: String): FormLoader
    fun swapCursor(cursor: Cursor?)
    fun restartLoader()
    fun userShowFavorites(): Boolean
    fun isFragmentResumed(): Boolean
}
