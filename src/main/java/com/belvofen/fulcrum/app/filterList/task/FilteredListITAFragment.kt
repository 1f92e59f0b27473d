/*
 * Shows a list of tasks or issues that the user can filter and sort, with a horizontal strip of
 * filter and sort chips above it and an empty-state view. onCreateView inflates the layout, and
 * init binds the views and starts the first loads. Then a coroutine collecting the view model's
 * uiState turns each result into adapters, and the filteredState observer opens the matching
 * bottom-sheet dialog. Dialog choices go back to the view model together with currentSearch, which
 * mirrors the search text from the activity-scoped shared view model. Sync completion and onResume
 * both reload the list.
 */
package com.belvofen.fulcrum.app.filterList.task

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialog
import com.belvofen.fulcrum.app.filterList.BottomSheetMenuDialogItem
import com.belvofen.fulcrum.app.filterList.FilterAndSortAdapter
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.filterList.SharedContainerViewModel
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.newRecordEditor.utils.Utilities
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.util.AlertUtils
import kotlinx.coroutines.flow.collect

class FilteredListITAFragment(val filteredListITAViewLoader: FilteredListITAViewLoader,
                              val filteredListTaskAdapterListener: FilteredListTaskAdapterListener,
                              val filteredListType: FilteredListType):
    Fragment() {
    private lateinit var tasksRecyclerView: RecyclerView
    private lateinit var emptyView: FilteredListEmptyStateView
    private lateinit var filterRecyclerView: RecyclerView
    /**
     * Built lazily by the factory on first access, which here is in filterStateObserver after
     * tasksRecyclerView is assigned. That order matters because the resolveString passed in reads
     * tasksRecyclerView's context.
     */
    private val viewModel : FilteredListTasksViewModel by viewModels {
        FilteredListTasksViewModelFactory(
            filteredListITAViewLoader,
            FilteredTaskStatusLoader((this.requireActivity().application as Fulcrum).appContainer.getTaskStatuses),
            Account.getActiveAccount(),
            resolveString,
            filteredListType
        )

    }
    private val sharedContainerViewModel: SharedContainerViewModel by activityViewModels()
    /**
     * Passed to every sort and filter call, so a new selection keeps the active search text.
     */
    private var currentSearch: String = ""
    /**
     * Throws UninitializedPropertyAccessException if called before init assigns tasksRecyclerView.
     */
    private var resolveString : (stringRes: Int) -> String = { stringRes ->
        tasksRecyclerView.context.getString(stringRes) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.filtered_list_tasks_fragment, container, false)
        // Must run before the observers, since they write to the lateinit views that init assigns.
        init(view)
        viewModelObserver()
        syncStatusObserver()
        return view
    }

    override fun onResume() {
        super.onResume()
        // init already calls loadListElements(false), so on first display the list is loaded
        // twice: once with false and then here with true.
        viewModel.loadListElements(true)
    }

    private fun init(view: View) {
        tasksRecyclerView = view.findViewById(R.id.filtered_list_recycler_view)
        tasksRecyclerView.layoutManager = LinearLayoutManager(
            this@FilteredListITAFragment.requireActivity(),
            RecyclerView.VERTICAL,
            false
        )

        emptyView = view.findViewById(R.id.empty_view)

        filterRecyclerView = view.findViewById(R.id.filterAndSortRecyclerView)
        filterRecyclerView.layoutManager = LinearLayoutManager(
            this@FilteredListITAFragment.requireActivity(),
            RecyclerView.HORIZONTAL,
            false
        )

        // Registered before the loads below so dialog states they produce are not missed.
        filterStateObserver()
        setupEmptyView()
        viewModel.loadListElements(false)
        viewModel.loadProjects()
        viewModel.loadStatus()
    }

    private fun setupEmptyView(){
        // Any type other than ISSUE_FILTER falls back to the task empty state.
        emptyView.by(if (filteredListType == FilteredListType.ISSUE_FILTER)
            ListEmptyType.ISSUE_FILTER_EMPTY else ListEmptyType.TASK_FILTER_EMPTY)

        // Resets both the list's view model and the shared one, so the fragment and the container
        // agree on the filter state.
        emptyView.onEmptyButtonTapped {
            viewModel.resetFilters()
            sharedContainerViewModel.resetFilters()
        }
    }

    private fun sortList(options: FilterOptionsType) {
        // Called without a search argument from the search observer, but here the current text is
        // passed explicitly.
        viewModel.sortList(options, currentSearch)
        // Rebuilds the chip strip so it reflects the newly chosen sort option.
        viewModel.loadFilterList()
    }

    private fun filterStateObserver(){
        viewModel.filteredState.observe(viewLifecycleOwner) {
            // Each state opens one dialog. A reset state shows a confirmation instead of resetting
            // right away.
            when(it) {
                is FilteredState.OpenAssignedFilter -> openAssignedFilter(it.filterOptionsCollection.list)
                is FilteredState.OpenStatusFilter -> openStatusFilter(it.list)
                is FilteredState.OpenFilter -> openFilter(it.list)
                is FilteredState.OpenSort -> openSort(it.filterOptionsCollection.list)
                is FilteredState.ResetFilters -> showResetFilterDialog(it.countFilter)
            }
        }
    }

    private fun syncStatusObserver() {
        // Tied to the view's lifecycle, so these observers are removed when this fragment's view
        // is destroyed.
        sharedContainerViewModel.syncStatus.observe(viewLifecycleOwner) {
            // Only a finished sync triggers a reload; every other status is ignored.
            when(it){
                is SyncServiceStatus.Finished -> onSyncFinished()
                else -> Unit
            }
        }

        sharedContainerViewModel.search.observe(viewLifecycleOwner) {
            // A null search is treated as an empty string.
            currentSearch = it ?: ""
            // keeps the current sort option, only the search text changes
            viewModel.sortList(searchBarFilter = currentSearch)
        }
    }

    private fun viewModelObserver() {
        // Collection pauses while the view is below RESUMED and continues on resume, so UI updates
        // are not applied to a paused view.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect {
                when(it){
                    is FilteredTaskListUiState.Initial-> print("")
                    is FilteredTaskListUiState.Success -> {
                        // A non-empty result hides both the container's empty state and this
                        // fragment's own empty view.
                        sharedContainerViewModel.showEmptyState(false)
                        emptyView.visibility  = View.GONE
                        // A fresh adapter is created for every result instead of updating the
                        // existing one.
                        tasksRecyclerView.adapter = FilteredListTaskAdapter(
                            it.result,
                            filteredListTaskAdapterListener
                        )
                    }
                    is FilteredTaskListUiState.Empty -> {
                        // Only the shared view model is told. This fragment's emptyView is left as
                        // it was, unlike EmptyFilter below.
                        sharedContainerViewModel.showEmptyState()
                    }
                    is FilteredTaskListUiState.FilterListSuccess -> {
                        // The chip strip gets its own adapter, independent of the task list.
                        filterRecyclerView.adapter = FilterAndSortAdapter(it.result)
                    }
                    is FilteredTaskListUiState.EmptyFilter -> {
                        emptyView.visibility = View.VISIBLE
                        // Clears the list with an empty adapter and no listener, so there is
                        // nothing to tap.
                        tasksRecyclerView.adapter = FilteredListTaskAdapter(emptyList(), null)
                    }
                }
            }
        }
    }

    private fun openSort(list: List<FilterOptionsType>) {
        val dialog = BottomSheetMenuDialog(
            this.requireActivity(),
            R.style.AppBottomSheetDialogTheme,
            getString(R.string.sort_by)
        )

        val itemList: ArrayList<BottomSheetMenuDialogItem> = ArrayList()
        // One menu row per option. Its check mark comes from the view model, and tapping it
        // re-sorts and rebuilds the chips.
        for (filterOptionsType in list) {
            itemList.add(
                BottomSheetMenuDialogItem(
                    getString(filterOptionsType.sortTextId),
                    viewModel.isSortTypeSelected(filterOptionsType)
                ) { sortList(filterOptionsType) }
            )
        }

        dialog.setupDialog(itemList)
        dialog.show()
    }

    private fun openFilter(list: List<BottomMultipleSelectDialogItem>) {
        // Multiple selection of projects. onAction receives the chosen items and reapplies them
        // together with the current search.
        BottomMultipleSelectDialog(BottomMultipleSelectDialogModel(
            title = resolveString(R.string.filter_by_project),
            items = list.toMutableList(),
            defaultHeight = Utilities.getScreenHeight(this.requireActivity()) * 1,
            emptyText = getString(R.string.you_have_no_projects),
            initialEmptyImage = R.drawable.illustration_empty_state_wait,
            searchEmptyImage = R.drawable.illustration_empty_state_search,
            onAction = {
                viewModel.updateProjectList(it, currentSearch)
            }),
            this.requireActivity(), R.style.AppBottomSheetDialogTheme).apply {
                setupDialog()
                show()
            }
    }

    private fun openStatusFilter(list: List<BottomMultipleSelectDialogItem>) {
        // Same dialog setup as the project filter, except that the selection updates the status
        // list.
        BottomMultipleSelectDialog(BottomMultipleSelectDialogModel(
            title = resolveString(R.string.filter_by_status),
            items = list.toMutableList(),
            defaultHeight = Utilities.getScreenHeight(this.requireActivity()) * 1,
            emptyText = getString(R.string.you_have_no_projects),
            initialEmptyImage = R.drawable.illustration_empty_state_wait,
            searchEmptyImage = R.drawable.illustration_empty_state_search,
            onAction = {
                viewModel.updateStatusList(it, currentSearch)
            }),
            this.requireActivity(), R.style.AppBottomSheetDialogTheme).apply {
            setupDialog()
            show()
        }
    }

    private fun openAssignedFilter(list: List<FilterOptionsType>) {
        val dialog = BottomSheetMenuDialog(
            this.requireActivity(),
            R.style.AppBottomSheetDialogTheme,
            getString(R.string.filter_by)
        )

        val itemList: ArrayList<BottomSheetMenuDialogItem> = ArrayList()
        // Tapping an assigned option filters immediately with the current search. Unlike sortList,
        // the chip strip is not reloaded here.
        for (filterOptionsType in list) {
            itemList.add(
                BottomSheetMenuDialogItem(
                    getString(filterOptionsType.sortTextId),
                    viewModel.isAssignedTypeSelected(filterOptionsType)
                ) { viewModel.filterAssignedList(filterOptionsType, currentSearch) }
            )
        }

        dialog.setupDialog(itemList)
        dialog.show()
    }

    private fun showResetFilterDialog(countFilter: Int) {
        // countFilter selects the plural form and is also the format argument; for example, 3
        // picks the plural entry for three and inserts 3 into it.
        AlertUtils.showResetFilterAlert(
            AlertDialog.Builder(requireActivity()),
            requireActivity().resources.getQuantityString(R.plurals.reset_filters,
                countFilter, countFilter)) { _: DialogInterface, _: Int ->
            viewModel.resetFilters()
            // Runs only from the dialog's confirm callback, so dismissing the alert leaves all
            // filters in place.
            sharedContainerViewModel.resetFilters()
        }
    }

    private fun onSyncFinished() {
        // Uses the same reload flag as onResume, so freshly synced data replaces the list shown.
        viewModel.loadListElements(true)
    }
}
