/*
 * Shows a list of tasks limited to the IDs in linkedRecordIDs, and opens the task editor when a
 * row is tapped. onCreateView inflates the binding, then init starts both observers, sets up the
 * list and empty view, and asks the view model to load. Three things all lead into loadLinkedTask,
 * which builds a new adapter or shows the empty view: view-model UI states, search text from the
 * activity-scoped SharedContainerViewModel, and onResume. The shared view model also supplies sync
 * status, the sync manager checked before opening a task, and a filter reset that runs alongside
 * the local one.
 */
package com.belvofen.fulcrum.app.newIssues

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.filterList.SharedContainerViewModel
import com.belvofen.fulcrum.app.filterList.task.FilteredListTaskAdapter
import com.belvofen.fulcrum.app.filterList.task.FilteredListTaskAdapterListener
import com.belvofen.fulcrum.app.filterList.task.FilteredListTaskRecordsLoader
import com.belvofen.fulcrum.app.filterList.task.FilteredListTasksViewModel
import com.belvofen.fulcrum.app.filterList.task.FilteredListTasksViewModelFactory
import com.belvofen.fulcrum.app.filterList.task.FilteredTaskListUiState
import com.belvofen.fulcrum.app.filterList.task.FilteredTaskStatusLoader
import com.belvofen.fulcrum.app.filterList.task.ListEmptyType
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.newRecordEditor.TaskRecordEditorActivity
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.databinding.FragmentLinkedTasksBinding
import com.belvofen.fulcrum.model.Account
import kotlinx.coroutines.flow.collect

class LinkedTasksFragment: Fragment() {

    /**
     * The last search text from the shared view model; a null search is stored as "", and
     * loadLinkedTask passes it to searchLinkedTasksList.
     */
    private var currentSearch: String = ""
    /**
     * Set from outside the fragment; while it is null, both loadLinkedTask branches give null, so
     * the empty view is shown.
     */
    var linkedRecordIDs: ArrayList<String>? = null
    /**
     * Reads binding when it is called, not when it is created, so it works only after onCreateView
     * has set binding; the view-model factory keeps this lambda.
     */
    private var resolveString:  (id: Int) -> String = { id: Int -> binding.filteredListRecyclerView.context.getString(id)}
    lateinit var binding: FragmentLinkedTasksBinding
    internal val sharedContainerViewModel by activityViewModels<SharedContainerViewModel>()

    /**
     * Fragment-scoped and built lazily, so the factory runs on first access, which happens in init
     * after binding exists.
     */
    private val viewModel: FilteredListTasksViewModel by viewModels {
        FilteredListTasksViewModelFactory(
            (requireActivity().application as Fulcrum).appContainer.getAllTasks.let {
                FilteredListTaskRecordsLoader(
                    it
                )
            },
            (requireActivity().application as Fulcrum).appContainer.getTaskStatuses.let {
                FilteredTaskStatusLoader(
                    it
                )
            },
            Account.getActiveAccount(),
            resolveString, FilteredListType.TASK_FILTER
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLinkedTasksBinding.inflate(inflater, parent, false)
        val view = binding.getRoot()
        // Must run after binding is assigned, because the observers, the layout manager and the
        // empty view all use it.
        init()
        return view
    }

    private fun init() {
        viewModelObserver()
        syncStatusObserver()
        binding.filteredListRecyclerView.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        setupEmptyView()

        viewModel.loadListElements(false)
        viewModel.loadProjects()
    }

    private fun setupEmptyView() {
            binding.emptyView.by(ListEmptyType.TASK_FILTER_EMPTY)
            // The empty-view button clears both this fragment's filters and the activity-wide
            // ones.
            binding.emptyView.onEmptyButtonTapped {
                viewModel.resetFilters()
                sharedContainerViewModel.resetFilters()
            }
    }

    private fun syncStatusObserver() {
        // Only SyncServiceStatus.Finished reacts; every other status is ignored.
        sharedContainerViewModel.syncStatus.observe(viewLifecycleOwner, Observer { syncStatus ->
            when (syncStatus) {
                is SyncServiceStatus.Finished -> {
                    onSyncFinished()
                }
                else -> Unit
            }
        })
        // A new search value filters the linked tasks right away through the search branch of
        // loadLinkedTask.
        sharedContainerViewModel.search.observe(viewLifecycleOwner, Observer { search ->
            this.currentSearch = search ?: ""
            loadLinkedTask(isSearch = true)
        })
    }

    private fun viewModelObserver() {
        // The collector is tied to the view lifecycle and only runs while it is at least RESUMED,
        // so binding is never touched after the view is gone.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect { uiState ->
                if (uiState is FilteredTaskListUiState.Initial) {
                    print("")
                } else if (uiState is FilteredTaskListUiState.Success) {
                    // A Success state hides the empty view here, but loadLinkedTask may show it
                    // again if the linked list turns out empty.
                    sharedContainerViewModel.showEmptyState(false)
                    binding.emptyView.visibility = View.GONE
                    loadLinkedTask(false)
                } else if (uiState is FilteredTaskListUiState.FilterListSuccess) {
                    loadLinkedTask(false)
                }
            }
        }
    }

    private fun openTask(recordId: Long) {

        // While a sync is running, a dialog is shown instead of opening the editor.
        if (sharedContainerViewModel.syncServiceManager.isCurrentlySynchronizing()) {
            openSyncDialog()
            return
        }
        val intent = Intent(context, TaskRecordEditorActivity::class.java)

        intent.putExtra("title", resolveString(R.string.record_task_title))
        intent.putExtra("recordId", recordId)
        intent.putExtra("HIDE_LINKED_ISSUE", true)
        requireActivity().startActivity(intent)
    }

    private fun openSyncDialog() {
        val alertDialog = CustomAlertDialog(requireActivity(), null)
        alertDialog.show(
            getString(R.string.currently_sync_title),
            getString(R.string.currently_sync_body),
            false, 0,
            getString(R.string.ok), ""
        )
    }

    internal fun loadLinkedTask(isSearch: Boolean) {
        // Search mode filters by currentSearch; the other mode loads all linked tasks. Both give
        // null when linkedRecordIDs is null.
        val listElement = if(isSearch) {
            linkedRecordIDs?.let { viewModel.searchLinkedTasksList(currentSearch, it) }
        } else {
            linkedRecordIDs?.let { viewModel.loadListLinksTask(it) }
        }

        // The adapter is rebuilt on every call; the row listener passes on recordId and ignores
        // formId.
        if (listElement != null && listElement.isNotEmpty()) {
            binding.emptyView.visibility = View.GONE
            binding.filteredListRecyclerView.adapter = FilteredListTaskAdapter(
                listElement,
                object : FilteredListTaskAdapterListener {
                    override fun openRecordFilter(recordId: Long, formId: Long) {
                        this@LinkedTasksFragment.openTask(recordId)
                    }
                })
        } else {
            // This covers missing IDs and empty results alike; the empty adapter also clears rows
            // left from an earlier load.
            binding.emptyView.visibility = View.VISIBLE
            binding.filteredListRecyclerView.adapter =
                FilteredListTaskAdapter(emptyList(), null)
        }
    }

    private fun onSyncFinished() {
        // Any Success or FilterListSuccess state emitted after this is picked up by the uiState
        // collector, which then reloads the linked tasks.
        viewModel.loadListElements(true)
    }

    override fun onResume() {
        super.onResume()
        // Applies the stored search again each time the fragment resumes, so an empty search
        // string runs the search branch with "".
        loadLinkedTask(isSearch = true)
    }
}
