/*
 * States of the filtered list screen: Initial before any result, Success with items, Empty and
 * EmptyFilter without items, and FilterListSuccess carrying filter and sort rows.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.FilterAndSortModel

sealed class FilteredTaskListUiState {
    object Initial : FilteredTaskListUiState()
    data class Success(val result: List<FilteredListITAModel>) : FilteredTaskListUiState()
    object Empty: FilteredTaskListUiState()
    object EmptyFilter: FilteredTaskListUiState()
    data class FilterListSuccess(val result:List<FilterAndSortModel>):FilteredTaskListUiState()
}
