/*
 * Callbacks the adapter fires when a row is tapped: one for form rows, one for record rows.
 */
package com.belvofen.fulcrum.app.filterList

interface FilteredListAdapterListener {
    fun openFormFilter(formId: Long)
    fun openRecordFilter(recordId: Long)

}
