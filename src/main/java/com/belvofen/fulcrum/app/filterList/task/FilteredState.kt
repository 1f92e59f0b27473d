/*
 * Sealed set of events a filter screen reacts to: a filter reset carrying a count, or opening a
 * multi-select, status, assignee or sort picker together with the data that picker needs.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.FilterOptionsCollection

sealed class FilteredState {
    data class ResetFilters(val countFilter:Int) : FilteredState()
    data class OpenFilter(val list:List<BottomMultipleSelectDialogItem>) : FilteredState()
    data class OpenStatusFilter(val list:List<BottomMultipleSelectDialogItem>) : FilteredState()
    data class OpenAssignedFilter(val filterOptionsCollection: FilterOptionsCollection) : FilteredState()
    data class OpenSort(val filterOptionsCollection: FilterOptionsCollection) : FilteredState()
}
