/*
 * Contract for loading an account's filtered-list rows, reordering them by a chosen option, and
 * supplying the filter and sort option sets a screen shows.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.FilterOptionsCollection
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.model.Account

interface FilteredListITAViewLoader {
    fun loadFilteredListByAccount(account: Account): List<FilteredListITAModel>
    fun sortList(by: FilterOptionsType, list: List<FilteredListITAModel>): List <FilteredListITAModel>
    /**
     * Null means the loader offers no filter options.
     */
    fun getFilterList(): FilterOptionsCollection?
    fun getSortList(): FilterOptionsCollection
}
