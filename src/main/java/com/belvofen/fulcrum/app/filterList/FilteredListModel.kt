/*
 * Holds one filtered-list row; the cursor constructor reads columns by name, so the query must
 * return title, form_id, record_count and created_at.
 */
package com.belvofen.fulcrum.app.filterList

import android.database.Cursor

data class FilteredListModel(
    val title: String?,
    val formId: Long,
    val itemCount: Int,
    val date: Long?
) {
    constructor(cursor: Cursor): this(cursor.getString(cursor.getColumnIndex(RECORD_TITLE)),
        cursor.getLong(cursor.getColumnIndex(FORM_ID)),
        cursor.getInt(cursor.getColumnIndex(RECORD_COUNT)),
        cursor.getLong(cursor.getColumnIndex(RECORD_DATE)))

    companion object {
        const val RECORD_TITLE = "title"
        const val FORM_ID = "form_id"
        const val RECORD_COUNT = "record_count"
        const val RECORD_DATE = "created_at"
    }
}
