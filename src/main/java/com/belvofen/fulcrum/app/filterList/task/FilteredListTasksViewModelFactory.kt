/*
 * Builds FilteredListTasksViewModel for ViewModelProvider from the loaders, account, string
 * resolver and list type passed to the constructor. Any other requested class causes an
 * InvalidClassException.
 */
package com.belvofen.fulcrum.app.filterList.task

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.belvofen.fulcrum.model.Account

import java.io.InvalidClassException

/**
 * filteredListType is written fully qualified because this package declares its own enum of the
 * same name.
 */
class FilteredListTasksViewModelFactory(
    private val loader: FilteredListITAViewLoader,
    private val statusLoader: FilteredStatusListViewLoader,
    private val account: Account,
    private val resolveString: ((Int) -> String),
    private val filteredListType: com.belvofen.fulcrum.app.filterList.FilteredListType
) : ViewModelProvider.Factory {


    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        when {
            // Only classes that FilteredListTasksViewModel can be assigned to get past this check,
            // which is why the cast to T below holds.
            !modelClass.isAssignableFrom(FilteredListTasksViewModel::class.java) -> {
                throw InvalidClassException("")
            }
            else -> {
                return FilteredListTasksViewModel(
                    loader,
                    statusLoader,
                    account,
                    resolveString,
                    filteredListType) as T
            }
        }
    }
}
