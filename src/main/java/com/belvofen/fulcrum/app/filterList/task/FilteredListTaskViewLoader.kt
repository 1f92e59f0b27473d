/*
 * Defines how task rows are loaded for an account, reordered by a chosen option, and paired with
 * their filter and sort option sets.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.FilterOptionsCollection
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.model.Account

interface FilteredListTaskViewLoader {
    fun loadFilteredListByAccount(account: Account) : List<FilteredListTaskModel>
    /**
     * Callers should use the returned list as the sorted result.
     */
    fun sortList(by: FilterOptionsType, list: List<FilteredListTaskModel>) : List<FilteredListTaskModel>
    fun getFilterList() : FilterOptionsCollection
    fun getSortList() : FilterOptionsCollection
}
