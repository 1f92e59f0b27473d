/*
 * Loads an account's issues through GetAllIssues with a fixed condition and converts each to a
 * FilteredListITAModel row. It then reorders rows by an option from getSortList. Sorting returns a
 * new list; unrecognized options keep the original order.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.AzascSortType
import com.belvofen.fulcrum.app.filterList.AzdescSortType
import com.belvofen.fulcrum.app.filterList.DateAscType
import com.belvofen.fulcrum.app.filterList.DateDescType
import com.belvofen.fulcrum.app.filterList.FilterOptionsCollection
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.core.useCases.GetAllIssues
import com.belvofen.fulcrum.model.Account

class FilteredListIssueRecordLoader(val getAllIssues : GetAllIssues) : FilteredListITAViewLoader {

    /**
     * Condition passed to GetAllIssues, keeping non-draft records whose system_type is
     * basic_issue.
     */
    val filter: String = "r.is_draft = 0 AND \n" +
            "f.system_type == 'basic_issue'"

    override fun loadFilteredListByAccount(account: Account) : List<FilteredListITAModel> {

        var issues = getAllIssues(account, filter)
        return issues.map{it.createFilteredListIssueModel()}
    }

    override fun sortList(by: FilterOptionsType, list: List<FilteredListITAModel>): List<FilteredListITAModel> {
        var sorted = list
        if (by is AzascSortType) {
            // Titles compare case-sensitively, so uppercase sorts before lowercase, and null
            // titles come first.
            sorted = sorted.sortedBy { it.title }
        } else if (by is AzdescSortType) {
            sorted = sorted.sortedByDescending { it.title }
        } else if (by is DateAscType) {
            // Sorts by the Long createDate; nulls come first ascending and last descending.
            sorted = sorted.sortedBy { it.createDate }
        } else if (by is DateDescType) {
            sorted = sorted.sortedByDescending { it.createDate }
        } else {
            //Do nothing
        }
        return sorted
    }

    override fun getFilterList(): FilterOptionsCollection? {
        return null
    }

    override fun getSortList(): FilterOptionsCollection {
        return FilterOptionsCollection(listOf(
            DateAscType(),
            DateDescType(),
            AzascSortType(),
            AzdescSortType()
        ), DateAscType())
    }
}
