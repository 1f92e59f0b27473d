/*
 * Supplies the four title and count sort options and applies a chosen one to FilteredListModel
 * lists. sortList picks the ordering from the option's runtime class, so other options, such as
 * the date types, come back unchanged.
 */
package com.belvofen.fulcrum.app.filterList

abstract class BaseFilteredListRecordsLoader : FilteredListViewLoader {
    /**
     * Every call builds new instances, so the default is never the same object as
     * the first entry.
     */
    override fun getSortList(): FilterOptionsCollection = FilterOptionsCollection(
        list = listOf(
            AzascSortType(),
            AzdescSortType(),
            CountascType(),
            CountdescType()
        ),
        default = AzascSortType()
    )

    override fun sortList(
        by: FilterOptionsType,
        list: List<FilteredListModel>
    ): List<FilteredListModel> {
        // Each branch returns a new stably sorted list, so equal keys keep their input order.
        return if (by is AzascSortType)
            list.sortedBy { it.title }
        else if (by is AzdescSortType)
            list.sortedByDescending { it.title }
        else if (by is CountascType)
            list.sortedBy { it.itemCount }
        else if (by is CountdescType)
            list.sortedByDescending { it.itemCount }
        else list
    }
}
