/*
 * Supplies task rows and their sort and filter options for the filtered list screen.
 * loadFilteredListByAccount runs GetAllTasks with a fixed query condition and turns each result
 * into a FilteredListITAModel. getSortList and getFilterList each return the options to offer
 * together with one extra instance as the collection's second argument. sortList then reorders
 * loaded rows by the chosen sort option.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.app.filterList.AzascSortType
import com.belvofen.fulcrum.app.filterList.AzdescSortType
import com.belvofen.fulcrum.app.filterList.FilterOptionsCollection
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.core.useCases.GetAllTasks
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.DateUtils
import java.text.ParsePosition

class FilteredListTaskRecordsLoader(val getAllTasks: GetAllTasks):
    FilteredListITAViewLoader{

     /**
      * Passed as-is to getAllTasks: only non-draft records whose form system_type is basic_task.
      */
     val filter = "r.is_draft = 0 AND \nf.system_type == 'basic_task'"

    override fun loadFilteredListByAccount(account: Account): List<FilteredListITAModel> {
         return getAllTasks(account,filter).map {
             it.createFilteredListTaskModel()
         }
    }

    override fun getSortList(): FilterOptionsCollection {
        return FilterOptionsCollection(
            listOf(
                DueDateType(),
                AzascSortType(),
                AzdescSortType(),
                PriorityType()
            ), DueDateType()
        )
    }

    /**
     * Kotlin's sorts are stable, so PriorityType groups by priority value and keeps
     * due-date-descending order within each group. Dates that are null or fail to parse compare
     * lowest, so they come last in descending order. Any unrecognized option returns the list
     * unchanged.
     */
    override fun sortList(by: FilterOptionsType, list: List<FilteredListITAModel>):List<FilteredListITAModel> {
        return when(by){
            is DueDateType ->{list.sortedByDescending{ it.dueDateTime()}}
            is AzascSortType ->{list.sortedBy { it.title }}
            is AzdescSortType ->{list.sortedByDescending { it.title }}
            is PriorityType->{list.sortedByDescending{ it.dueDateTime()}.sortedBy{it.priority.value}}
            else -> list
        }
    }

    // dueDate is display text (DateUtils.DISPLAY_FORMAT); text that does not parse counts as null.
    private fun FilteredListITAModel.dueDateTime() = dueDate?.let { DateUtils.DISPLAY_FORMAT.parse(it, ParsePosition(0)) }

    /**
     * The filter options offered for tasks, with AssignedToMeFilterType passed as the second
     * argument.
     */
    override fun getFilterList(): FilterOptionsCollection {
        return FilterOptionsCollection(
            listOf(
                AssignedToMeFilterType(),
                AssignedFilterType(),
                UnassignedFilterType(),
                AllTaskFilterType()
            ),
            AssignedToMeFilterType()
        )
    }
}
