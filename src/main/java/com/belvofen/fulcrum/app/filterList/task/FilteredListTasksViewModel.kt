/*
 * Keeps the filter, sort and search state for a task or issue list and turns it into UI state.
 * loadListElements stores the full list in tasksList and calls sortList, which narrows it by
 * search text and, for task lists, by project, status and assignee selections, has the loader sort
 * it, and emits Empty, EmptyFilter or Success on uiState. loadFilterList separately rebuilds the
 * chip row from currentAssignedFilter, currentOptions, projectList and statusList, and each chip's
 * action posts a FilteredState on filteredState. Because currentOptions, currentAssignedFilter and
 * tasksList are lateinit, loadListElements must run before sorting or building chips.
 */
package com.belvofen.fulcrum.app.filterList.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterAndSortModel
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.filterList.StatusStyle
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Project

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class FilteredListTasksViewModel constructor(
    private val loader: FilteredListITAViewLoader,
    private val statusLoader: FilteredStatusListViewLoader,
    private val account: Account,
    private val resolveString: (Int) -> String,
    private val filteredListType: FilteredListType,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel() {

    /**
     * Selected sort option; it is the default argument of sortList and is read by getSortFilter,
     * so it must be assigned before either runs.
     */
    lateinit var currentOptions: FilterOptionsType
    /**
     * Selected assignee filter, only read for TASK_FILTER lists; searchLinkedTasksList overwrites
     * it with AllTaskFilterType.
     */
    lateinit var currentAssignedFilter: FilterOptionsType
    /**
     * Last unfiltered list; checkEmitList uses its emptiness to tell "nothing loaded" apart from
     * "filters removed everything".
     */
    private lateinit var tasksList: List<FilteredListITAModel>
    private val _uiState = MutableStateFlow<FilteredTaskListUiState>(FilteredTaskListUiState.Initial)
    val uiState: StateFlow<FilteredTaskListUiState> = _uiState
    private val _filteredState = MutableLiveData<FilteredState>()
    val filteredState: LiveData<FilteredState> = _filteredState
    /**
     * Keyed by the project's rowID as a string, so checkProjectFilter can look items up with
     * projectId.toString().
     */
    var projectList: Map<String, FilterProjectModel> = mapOf()
    /**
     * Keyed by status value, matching the ids handed to the status dialog and the lookup in
     * checkStatusFilter.
     */
    var statusList: Map<String, FilterStatusModel> = mapOf()

    fun resetFilters() {
        // The reset state is the first sort option styled Inactive; first throws if the loader
        // offers none.
        currentOptions = loader.getSortList().list.first { it.statuesStyle == StatusStyle.Inactive }
        // A null filter list leaves currentAssignedFilter unchanged, while a non-null list with no
        // Inactive entry makes first throw.
        loader.getFilterList()?.list?.first { it.statuesStyle == StatusStyle.Inactive }?.let {
            currentAssignedFilter = it
        }
        // Clearing every flag leaves the active sets empty, which checkProjectFilter and
        // checkStatusFilter treat as "match everything".
        projectList.forEach { it.value.isActive = false }
        statusList.forEach { it.value.isActive = false }

        // Only the chip row is rebuilt here; the shown list is not re-sorted.
        loadFilterList()
    }

    /**
     * Calling with no arguments re-applies the current sort with an empty search, which still
     * applies the type filters.
     */
    fun sortList(by: FilterOptionsType = currentOptions, searchBarFilter: String = "") {
        currentOptions = by
        val listLinks = getFilterSearch(searchBarFilter, tasksList)
        checkEmitList(loader.sortList(by, listLinks))
    }

    /**
     * Forces the "all" assignee filter and replaces tasksList with the linked subset as a side
     * effect.
     */
    fun searchLinkedTasksList(searchBarFilter: String = "", linkedRecordIDs: ArrayList<String>): List<FilteredListITAModel> {
        currentAssignedFilter = AllTaskFilterType()
        val list = loadListLinksTask(linkedRecordIDs = linkedRecordIDs)
        val listLinks = getFilterSearch(searchBarFilter, list)
        // An empty query matches every item that has a title or a project, but items with neither
        // would be dropped, so the unsearched list is returned instead.
        return if (searchBarFilter != "") {
            listLinks
        } else {
            list
        }
    }

    fun updateStatusList(newList: List<BottomMultipleSelectDialogItem>, searchBarFilter: String) {
        newList.forEach {
            // Ids missing from statusList are skipped, not added.
            val currentStatus = statusList[it.id] ?: return@forEach
            currentStatus.isActive = it.active
        }

        // loadFilterList only launches a coroutine, so sortList may emit before the chips are
        // rebuilt.
        loadFilterList()
        sortList(searchBarFilter = searchBarFilter)
    }

    fun updateProjectList(newList: List<BottomMultipleSelectDialogItem>, searchBarFilter: String) {
        newList.forEach {
            val currentProject = projectList[it.id] ?: return@forEach
            currentProject.isActive = it.active
        }

        loadFilterList()
        sortList(searchBarFilter = searchBarFilter)
    }

    /**
     * Assigning before loadFilterList makes the assignee chip show the new choice.
     */
    fun filterAssignedList(by: FilterOptionsType = currentAssignedFilter, searchBarFilter: String) {
        currentAssignedFilter = by
        loadFilterList()
        sortList(searchBarFilter = searchBarFilter)
    }

    /**
     * Compared by sortTextId, so a fresh instance of the same option counts as selected.
     */
    fun isAssignedTypeSelected(filterOption: FilterOptionsType) =
        filterOption.sortTextId == currentAssignedFilter.sortTextId

    fun isSortTypeSelected(filterOption: FilterOptionsType) =
        filterOption.sortTextId == currentOptions.sortTextId

    fun loadFilterList() = viewModelScope.launch {
        val mList = arrayListOf<FilterAndSortModel>()

        // Chip order for tasks is assignee, status, projects, sort; issue lists get only the sort
        // chip.
        if (filteredListType == FilteredListType.TASK_FILTER) {
            mList.add(getAssignedFilter())
            mList.add(getStatusFilter())
            mList.add(getProjectsFilter())
            mList.add(getSortFilter())
        }

        if (filteredListType == FilteredListType.ISSUE_FILTER) {
            mList.add(getSortFilter())
        }

        // For example, a chosen assignee filter plus one selected project gives 2, and a count
        // chip is put first; for issue lists the sort chip is never active, so no count chip
        // appears.
        val filterTotalCount = mList.count { it.active }

        if (filterTotalCount > 0 && filteredListType == FilteredListType.TASK_FILTER) {
            mList.add(0, getFilterCount(filterTotalCount))
        }

        _uiState.emit(FilteredTaskListUiState.FilterListSuccess(mList))
    }

    fun loadProjects() = viewModelScope.launch {
        // Project loading runs on defaultDispatcher; loadFilterList then launches a separate
        // coroutine in viewModelScope.
        withContext(defaultDispatcher) {
            projectList = Project.getProjects(account).map {
                it.rowID.toString() to FilterProjectModel(it, false)
            }.toMap()

            loadFilterList()
        }
    }

    fun loadStatus() = viewModelScope.launch {
        withContext(defaultDispatcher) {
            val completeStatus = "Complete"

            statusList = statusLoader.loadFilteredStatus().run {
                // Every status except the complete one starts out selected
                val disabledList = filter { it.value != completeStatus }

                map {
                    // Each status gets its value as key and starts active exactly when it is in
                    // disabledList.
                    it.value to FilterStatusModel(it, disabledList.contains(it))
                }.toMap()
            }

            loadFilterList()
        }
    }

    fun loadListElements(isTaskListSync: Boolean) = viewModelScope.launch {
        // On a sync refresh the user's sort and assignee choices are kept and only the data is
        // reloaded.
        if (!isTaskListSync) {
            currentOptions = loader.getSortList().default
            if (filteredListType == FilteredListType.TASK_FILTER) {
                loader.getFilterList()?.let {
                    currentAssignedFilter = it.default
                }
            }
        }

        withContext(defaultDispatcher) {
            // The new data replaces tasksList before sortList reads it, so this order must be
            // kept.
            tasksList = loader.loadFilteredListByAccount(account)
            sortList()
        }
    }

    /**
     * Nested matching: an id repeated in linkedRecordIDs adds the same model again, and the result
     * also becomes tasksList.
     */
    fun loadListLinksTask(linkedRecordIDs: ArrayList<String>): List<FilteredListITAModel> {
        val list = loader.loadFilteredListByAccount(account)
        val listLinks = mutableListOf<FilteredListITAModel>()
        list.forEach { model ->
            linkedRecordIDs.forEach {
                if (it == model.remoteID) {
                    listLinks.add(model)
                }
            }
        }
        tasksList = listLinks.toList()
        return listLinks.toList()
    }

    private fun getAssignedFilter() = FilterAndSortModel.create(
        title = resolveString(currentAssignedFilter.sortTextId),
        active = currentAssignedFilter.statuesStyle == StatusStyle.Active,
        onAction = {
            (loader.getFilterList() ?: return@create).run {
                // When the loader has no filter list, the action does nothing.
                _filteredState.postValue(FilteredState.OpenAssignedFilter(this))
            }
        }
    )

    /**
     * No active project means no filtering; once any project is active, items with a null
     * projectId fail.
     */
    private fun checkProjectFilter(item: FilteredListITAModel) =
        projectList.filter { it.value.isActive }.let { currentFilters ->
            currentFilters.isEmpty() || item.projectId?.let {
                currentFilters[item.projectId.toString()]
            } != null
        }

    private fun checkStatusFilter(item: FilteredListITAModel) =
        statusList.filter { it.value.isActive }.let { currentFilters ->
            currentFilters.isEmpty() || item.status?.let {
                currentFilters[it.toString()]
            } != null
        }

    /**
     * Assignees are compared with account.userID; AssignedFilterType fails unassigned items, and
     * unknown filter types let every item through.
     */
    private fun checkAssignedFilter(item: FilteredListITAModel) = when (currentAssignedFilter) {
        is AllTaskFilterType -> true
        is AssignedToMeFilterType -> item.assigned == account.userID
        is AssignedFilterType -> item.assigned?.let { // That must be different from current logged
            item.assigned != account.userID
        } ?: false
        is UnassignedFilterType -> item.assigned == null
        else -> true
    }

    private fun checkEmitList(list: List<FilteredListITAModel>) = viewModelScope.launch {
        when {
            // Checked first, so an empty source list shows Empty even though the filtered list is
            // empty too.
            tasksList.isEmpty() -> {
                _uiState.emit(FilteredTaskListUiState.Empty)
            }
            list.isEmpty() -> {
                _uiState.emit(FilteredTaskListUiState.EmptyFilter)
            }
            else -> {
                _uiState.emit(FilteredTaskListUiState.Success(list))
            }
        }
    }

    private fun getSortFilter(): FilterAndSortModel {
        val sortName = resolveString(R.string.sort_name)
        val currentSort = resolveString(currentOptions.sortTextId)

        return FilterAndSortModel.create(
            title = "$sortName  $currentSort",
            active = currentOptions.statuesStyle == StatusStyle.Active && filteredListType == FilteredListType.TASK_FILTER,
            icon = filteredListType == FilteredListType.TASK_FILTER,
            onAction = {
                _filteredState.postValue(FilteredState.OpenSort(loader.getSortList()))
            }
        )
    }

    private fun getProjectsFilter(): FilterAndSortModel {
        var selectedCount = 0
        val items = arrayListOf<BottomMultipleSelectDialogItem>()

        // items is a snapshot taken when the chip is built; the dialog shows the flags as they
        // were at that moment.
        for ((_, project) in projectList) {
            items.add(
                BottomMultipleSelectDialogItem(
                    id = project.project.rowID.toString(),
                    title = project.project.name.orEmpty(),
                    subTitle = project.project.description.orEmpty(),
                    active = project.isActive
                )
            )

            if (project.isActive) {
                selectedCount++
            }
        }

        return FilterAndSortModel.create(
            title = resolveString(R.string.projects),
            count = selectedCount,
            active = selectedCount > 0,
            onAction = {
                _filteredState.postValue(FilteredState.OpenFilter(items))
            }
        )
    }

    private fun getStatusFilter(): FilterAndSortModel {
        val items = arrayListOf<BottomMultipleSelectDialogItem>()
        val activeStatusList = mutableListOf<FilterStatusModel>()

        for ((_, status) in statusList) {
            items.add(
                BottomMultipleSelectDialogItem(
                    id = status.status.value,
                    title = status.status.label,
                    subTitle = "",
                    active = status.isActive
                )
            )

            if (status.isActive) {
                activeStatusList.add(status)
            }
        }

        // For example, one active status labelled "Open" gives "Status: Open" with no count, three
        // give the plain status title with count 3, and none gives the "all" title.
        val titleText = when (activeStatusList.size) {
            0 -> resolveString(R.string.status_all)
            1 -> "${resolveString(R.string.status)}: ${activeStatusList.first().status.label}"
            else -> resolveString(R.string.status)
        }

        return FilterAndSortModel.create(
            title = titleText,
            count = if (activeStatusList.size > 1) activeStatusList.size else 0,
            active = activeStatusList.isNotEmpty(),
            onAction = {
                _filteredState.postValue(FilteredState.OpenStatusFilter(items))
            }
        )
    }

    /**
     * Count chip whose action posts ResetFilters carrying the number of active filters.
     */
    private fun getFilterCount(count: Int): FilterAndSortModel {
        return FilterAndSortModel.create(
            count = count,
            divider = true,
            arrow = false,
            active = true,
            onAction = {
                _filteredState.postValue(FilteredState.ResetFilters(count))
            }
        )
    }

    private fun getFilterSearch(
        searchBarFilter: String,
        listLinkeds: List<FilteredListITAModel>
    ): List<FilteredListITAModel> {
        return listLinkeds.asSequence().filter {
                // Trims leading and trailing control characters and spaces; the query is
                // recomputed for each item.
                val query = searchBarFilter.trim { char -> char <= ' ' }
                // Both sides are lower-cased with the default locale, so matching ignores case; a
                // null title or project counts as no match.
                val titleContains =
                    it.title?.toLowerCase(Locale.getDefault())?.contains(query.toLowerCase(Locale.getDefault())) ?: false
                val isProjectSame =
                    it.project?.toLowerCase(Locale.getDefault())?.contains(query.toLowerCase(Locale.getDefault())) ?: false

                (titleContains || isProjectSame) && checkTypeFiltersTasks(it)
            }.toMutableList()
    }

    /**
     * Issue lists ignore the project, status and assignee filters, so only the search text narrows
     * them.
     */
    private fun checkTypeFiltersTasks(
        item: FilteredListITAModel
    ) = if (filteredListType == FilteredListType.TASK_FILTER) {
        checkProjectFilter(item) && checkStatusFilter(item) && checkAssignedFilter(item)
    } else {
        true
    }
}
