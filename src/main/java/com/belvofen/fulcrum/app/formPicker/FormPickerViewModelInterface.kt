/*
 * Declares four view operations, one of which replaces the backing Cursor, which may be null.
 */
package com.belvofen.fulcrum.app.formPicker

import android.database.Cursor

interface FormPickerViewModelInterface {
    fun setEmptyMessage()
    fun setListViewHeight()
    fun restartLoader()
    fun swapCursor(newCursor: Cursor?)
}
