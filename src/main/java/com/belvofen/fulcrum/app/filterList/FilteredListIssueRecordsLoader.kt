/*
 * Supplies the issue list: it asks the repository for non-draft records whose form system type is
 * basic_issue, offers four date and title sort options with date ascending as the default, and
 * reorders a loaded list by the chosen option.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.RecordsRepository

class FilteredListIssueRecordsLoader : FilteredListViewLoader {

    val filter = "r.is_draft = 0 AND \n" +
          "f.system_type == 'basic_issue'"

    override fun loadFilteredListByAccount(account: Account, repository: RecordsRepository): List<FilteredListModel> {
        return  repository.getIssueRecords(account, filter)
    }

    override fun getSortList(): FilterOptionsCollection {
        return FilterOptionsCollection(listOf(
              DateAscType(),
              DateDescType(),
              AzascSortType(),
              AzdescSortType()),
              DateAscType()
        )
    }

    override fun sortList(by: FilterOptionsType, list: List<FilteredListModel>): List<FilteredListModel> {
        var newList = list
        // Any other option type returns the list unchanged; null dates or titles sort first
        // ascending and last descending.
        when(by) {
            is DateAscType -> newList = newList.sortedBy { it.date }
            is DateDescType -> newList = newList.sortedByDescending { it.date }
            is AzascSortType -> newList = newList.sortedBy { it.title }
            is AzdescSortType -> newList = newList.sortedByDescending { it.title }
        }
        return newList
    }
}
