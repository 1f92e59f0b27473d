/*
 * Loads an account's records through a loader picked by list type, filters them by title search
 * and sorts them for display. loadRecords fetches off the main thread, stores the full list in
 * filterRecord, selects the loader's default sort and publishes through sortList. Each sortList
 * call re-filters that stored list into filterRecordSearch. loadRecords must finish before
 * anything relies on currentFilter.
 */
package com.belvofen.fulcrum.app.filterList

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belvofen.fulcrum.app.infrastructure.SyncServiceManager
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.RecordsRepository
import com.belvofen.fulcrum.util.RecordFilterOptions

import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FilteredListViewModel(
        val account: Account,
        private val filteredListType: FilteredListType,
        val repository: RecordsRepository,
        private val syncServiceManager: SyncServiceManager?,
        private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
) : ViewModel() {

    /**
     * Built on first use, so TASK_FILTER or any other unlisted type throws NotImplementedError at
     * that point rather than at construction.
     */
    private val filteredListViewLoader: FilteredListViewLoader by lazy {
        when (filteredListType) {
            FilteredListType.ISSUE_FILTER -> FilteredListIssueRecordsLoader()
            FilteredListType.UNSYNCED_FILTER -> FilteredListUnsyncedRecordsLoader()
            FilteredListType.DRAFT_FILTER -> FilteredListDraftRecordsLoader()
            else -> throw NotImplementedError()
        }
    }

    /**
     * Set by loadRecords or sortList; reading it earlier, including through default arguments,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var currentFilter: FilterOptionsType
    private var filterRecord: MutableList<FilteredListModel> = mutableListOf()

    private val _filterRecordSearch: MutableLiveData<List<FilteredListModel>> = MutableLiveData()
    val filterRecordSearch: LiveData<List<FilteredListModel>> get() = _filterRecordSearch

    val syncStatus: LiveData<SyncServiceStatus>? = syncServiceManager?.currentSyncServiceStatus

    private val _recordSearchQuery: MutableLiveData<String> = MutableLiveData("")
    val recordSearchQuery: LiveData<String> get() = _recordSearchQuery

    fun changeQuery(query: String) {
        _recordSearchQuery.value = query
    }

    fun loadRecords(): Job {
        return viewModelScope.launch {
            // getRecords switches to defaultDispatcher, so the repository read stays off the main
            // thread while the rest resumes in viewModelScope.
            filterRecord = getRecords().toMutableList()
            currentFilter = filteredListViewLoader.getSortList().default
            sortList(searchBarFilter = _recordSearchQuery.value!!)
        }
    }

    /**
     * searchBarFilter defaults to empty rather than the stored query, so calls without it show
     * every titled record.
     */
    fun sortList(by: FilterOptionsType = currentFilter, searchBarFilter: String = "") {
        currentFilter = by
        val query = searchBarFilter.trim { it <= ' ' }
        // Trims spaces and control characters, then matches titles case-insensitively; null titles
        // are always dropped, and an empty query keeps the rest.
        val newList = filterRecord.filter { filteredListModel ->
            filteredListModel.title?.lowercase(Locale.getDefault())?.contains(query.lowercase(Locale.getDefault())) == true
        }.toMutableList()
        // postValue delivers later on the main thread, so filterRecordSearch.value and
        // getRecordCount may briefly still show the previous list.
        _filterRecordSearch.postValue(filteredListViewLoader.sortList(by, newList))
    }

    /**
     * This method determines if the given sort option is the currently selected one
     *
     * @param filterOptions - The sort option to check
     *
     * @return Whether the sort option has the same text as the current filter
     */
    fun isSortTypeSelected(filterOptions: FilterOptionsType = currentFilter) = filterOptions.sortTextId == currentFilter.sortTextId

    fun getRecordFilterOptions(
            formId: Long,
            allFilterOptions: HashMap<String, Any>?
    ) = if (allFilterOptions != null && allFilterOptions[formId.toString()] != null) {
        // Options are keyed by the form id as a string, e.g. form 42 reads key "42".
        RecordFilterOptions.fromMapValues(allFilterOptions[formId.toString()] as HashMap<String?, Any?>?)
    } else {
        RecordFilterOptions()
    }

    fun synchronizeData() {
        syncServiceManager?.synchronizeData(account)
    }

    fun getNewFilterOptions(form: Form?): RecordFilterOptions? {
        form?.setFilterExpressions(ArrayList())
        form?.save()

        val recordFilterOptions = RecordFilterOptions()

        when (filteredListType) {
            FilteredListType.DRAFT_FILTER -> recordFilterOptions.setIsDraftFilter(true)
            FilteredListType.UNSYNCED_FILTER -> recordFilterOptions.setIsUnsyncedFilter(true)
            else -> {
            }
        }

        return recordFilterOptions
    }

    /**
     * Both checks query the repository again on the calling thread instead of using filterRecord.
     */
    fun shouldShowCreateButton() = filteredListType === FilteredListType.ISSUE_FILTER && getListModels().size != 0

    fun shouldShowSearchButton() = getListModels().isNotEmpty()

    fun getEmptyStateTitleTextId() = when (filteredListType) {
        FilteredListType.ISSUE_FILTER -> EmptyStateViewInformation.issues.title
        FilteredListType.TASK_FILTER -> EmptyStateViewInformation.tasks.title
        else -> null
    }

    fun getSortList(): List<FilterOptionsType> = this.filteredListViewLoader.getSortList().list

    /**
     * Sums itemCount over the visible list, e.g. counts 2 and 3 give "5"; before any list is
     * posted it yields "null".
     */
    fun getRecordCount() = _filterRecordSearch.value?.sumOf(FilteredListModel::itemCount).toString()

    private suspend fun getRecords() = withContext(defaultDispatcher) { getListModels() }

    private fun getListModels() = filteredListViewLoader.loadFilteredListByAccount(account, repository)

}
