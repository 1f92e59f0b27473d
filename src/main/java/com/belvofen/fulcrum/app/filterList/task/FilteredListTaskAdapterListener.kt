/*
 * Callback the task adapter calls with a tapped card's record and form ids.
 */
package com.belvofen.fulcrum.app.filterList.task

interface FilteredListTaskAdapterListener {
    fun openRecordFilter(recordId : Long, formId: Long)
}
