/*
 * Contract for filtered list loaders: load rows for an account, expose sort options with a
 * default, then reorder loaded rows.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.RecordsRepository

interface FilteredListViewLoader {
    fun loadFilteredListByAccount(account: Account, repository: RecordsRepository): List<FilteredListModel>

    fun getSortList(): FilterOptionsCollection

    fun sortList(by: FilterOptionsType, list: List<FilteredListModel>): List<FilteredListModel>
}
