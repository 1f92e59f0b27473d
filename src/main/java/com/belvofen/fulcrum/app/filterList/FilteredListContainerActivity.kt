/*
 * Hosts a filtered list of tasks, linked tasks or issues. onCreate reads the title, linked record
 * ids and task type from the intent, then builds a FilteredListViewModel and places the matching
 * list fragment. It then wires the empty-state view and toolbar and starts observing state. The
 * activity and the list talk through SharedContainerViewModel: the search bar pushes queries into
 * it, it signals filter resets back, and its empty-state flag swaps the list container for the
 * empty view. Sync status from FilteredListContainerViewModel drives the toolbar sync animation
 * and the empty-state button. While a sync runs, opening or creating a record shows a dialog
 * instead.
 */
package com.belvofen.fulcrum.app.filterList

import android.view.View
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.airbnb.lottie.LottieAnimationView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView
import com.belvofen.fulcrum.app.filterList.task.FilteredListITAFragment
import com.belvofen.fulcrum.app.filterList.task.FilteredListITAViewLoader
import com.belvofen.fulcrum.app.filterList.task.FilteredListIssueRecordLoader
import com.belvofen.fulcrum.app.filterList.task.FilteredListTaskAdapterListener
import com.belvofen.fulcrum.app.filterList.task.FilteredListTaskRecordsLoader
import com.belvofen.fulcrum.app.filterList.task.TypeTask
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.newIssues.LinkedTasksFragment
import com.belvofen.fulcrum.app.newRecordEditor.IssueRecordEditorActivity
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.TaskRecordEditorActivity
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.widget.SearchRelativeLayout
import java.util.ArrayList

/**
 * Shows the view when enable is true; otherwise sets it to GONE, so it takes no layout space,
 * rather than INVISIBLE.
 */
fun View.isVisible(enable: Boolean) {
    if (enable) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

class FilteredListContainerActivity : AppCompatActivity() {

    private lateinit var toolbar: Toolbar
    /**
     * Built by hand in setupUI rather than through a provider, so a new instance is created on
     * every onCreate.
     */
    private lateinit var filteredListViewModel: FilteredListViewModel
    /**
     * Assigned on each menu creation; it keeps the item it found even when that item is then
     * removed from the menu for linked tasks.
     */
    var syncMenuItem: MenuItem? = null
    private lateinit var emptyView: FilteredListEmptyStateView
    private lateinit var emptySearchStateTextView: TextView
    private lateinit var fragmentContainer: ViewGroup
    private lateinit var emptyCreateButton: Button
    private lateinit var filteredListType: FilteredListType
    /**
     * Compared against TypeTask values turned into strings, so it must hold exactly one of those
     * strings to match.
     */
    private var typeTask: String? = null
    /**
     * Handed to LinkedTasksFragment only when the list shows linked tasks.
     */
    private var linkedRecordIDs: ArrayList<String>? = null
    /**
     * viewModels() scopes both models to this activity, so they survive configuration changes.
     */
    private val viewModel: FilteredListContainerViewModel by viewModels()
    private val sharedContainerViewModel: SharedContainerViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filtered_list_container)
        fragmentContainer = findViewById(R.id.container_list)
        emptyView = findViewById(R.id.empty_view)
        emptySearchStateTextView = findViewById(R.id.tv_no_data_search)
        emptyCreateButton = findViewById(R.id.empty_state_button)
        // A missing title extra gives an empty title rather than null.
        title = intent.getStringExtra("title") ?: ""
        linkedRecordIDs = intent.getStringArrayListExtra(LIST_RECORD_ID)
        typeTask = intent.getStringExtra(TYPE_TASK)
        // setupUI must run before setupEmptyView and the menu code, because it assigns
        // filteredListType and filteredListViewModel, which those read.
        setupUI()
        setupEmptyView()
        setToolbar()
        viewModelObserver()
    }

    override fun onResume() {
        super.onResume()
        // Forces onCreateOptionsMenu to run again, so the add button and sync animation are
        // re-evaluated each time the activity returns to the foreground.
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_dashboard, menu)
        // The add item's visibility comes from the list view model; tapping it goes to
        // newIssueRecord through onOptionsItemSelected.
        menu.findItem(R.id.menu_item_add).isVisible = filteredListViewModel.shouldShowCreateButton()
        // The sync animation view lives in the activity layout, so it may be absent; tapping it
        // starts a sync for the active account.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.setOnClickListener {
            viewModel.syncServiceManager.synchronizeData(Account.getActiveAccount())
        }
        val searchItem = menu.findItem(R.id.menu_item_search)
        val searchView = searchItem.actionView as SearchRelativeLayout
        syncMenuItem = menu.findItem(R.id.menu_item_synchronize)
        // Linked-task lists get no sync menu item.
        if (typeTask == TypeTask.LINKED_TASKS.toString()) {
            menu.removeItem(R.id.menu_item_synchronize)
        }

        // For issues, when search should not be offered, the search item is removed and the
        // animation hidden; in every other case the animation view is made visible.
        if (typeTask == TypeTask.ISSUES.toString() && !filteredListViewModel.shouldShowSearchButton()) {
            menu.removeItem(R.id.menu_item_search)
            findViewById<LottieAnimationView>(R.id.animation_sync)?.visibility = View.GONE
        } else {
            findViewById<LottieAnimationView>(R.id.animation_sync)?.visibility = View.VISIBLE
        }

        val searchBar = searchView.searchEditText
        // Only TASKS gets the task hint; any other type, including linked tasks and a missing
        // type, gets the issues hint.
        searchBar.hint = when (typeTask) {
            TypeTask.TASKS.toString() -> getString(R.string.task_title)
            else -> getString(R.string.issues_title)
        }
        val searchClearButton = searchView.imageView
        val vectorDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_close, theme)
        vectorDrawable?.setTint(ContextCompat.getColor(this, R.color.color_tab_bar_unselected))
        searchClearButton.setImageDrawable(vectorDrawable)
        // The clear button starts hidden and is shown only while the query is non-empty (see the
        // query listener below).
        searchClearButton.visibility = View.GONE
        searchItem.isVisible = true

        searchClearButton.setOnClickListener {
            searchBar.setText("")
        }

        // When the shared model signals a filter reset, the search text is emptied.
        sharedContainerViewModel.resetFilters.observe(this) {
            searchBar.setText("")
        }

        // Each query change toggles the clear button and forwards the query to the shared model
        // for the list to filter on.
        searchView.setOnSearchQueryChangedListener { query ->
            searchClearButton.visibility = when (query) {
                "" -> View.GONE
                else -> View.VISIBLE
            }
            sharedContainerViewModel.setSearch(query)
        }
        // The animation view was just made visible above; this plays or parks it to match whether
        // a sync is running now.
        showAnimationSync()
        return true
    }

    private fun setupUI() {
        // The intent must carry a FilteredListType under "filter"; otherwise filteredListViewModel
        // and filteredListType stay unassigned and later reads throw.
        intent.getSerializableExtra("filter")?.let {
            if (it is FilteredListType) {
                filteredListViewModel = FilteredListViewModel(
                    account = Account.getActiveAccount(this),
                    filteredListType = it,
                    repository = (application as Fulcrum).appContainer.recordsRepository,
                    syncServiceManager = (application as Fulcrum).appContainer.syncServiceManager
                )
                filteredListType = it
            }
        }

        // Linked tasks get LinkedTasksFragment; every other type gets the task or issue list
        // fragment.
        if (typeTask == TypeTask.LINKED_TASKS.toString()) {
            goToLinkedTaskFragment()
        } else {
            goToTaskFragment()
        }

    }

    private fun goToLinkedTaskFragment() {
        findViewById<LottieAnimationView>(R.id.animation_sync).visibility = View.GONE
        intent.getSerializableExtra("filter")?.let {
            if (it is FilteredListType) {
                val fragment = LinkedTasksFragment()
                filteredListType = it
                fragment.linkedRecordIDs = linkedRecordIDs
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_list, fragment)
                    .commit()
            }
        }
        // Parks the idle animation at a fixed frame a quarter of the way through, the same frame
        // hideSyncAnimation uses.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.setProgress(0.25f)
    }

    private fun goToTaskFragment() {
        intent.getSerializableExtra("filter")?.let {
            if (it is FilteredListType) {
                // Issue lists load through getAllIssues, and every other type loads through
                // getAllTasks.
                val viewLoader: FilteredListITAViewLoader =
                    if (it == FilteredListType.ISSUE_FILTER) FilteredListIssueRecordLoader(
                        (application as Fulcrum).appContainer.getAllIssues
                    ) else FilteredListTaskRecordsLoader(
                        (application as Fulcrum).appContainer.getAllTasks
                    )
                // formId is ignored by both listeners: issues open the issue editor, and every
                // other type opens the task editor.
                val viewListener = if (it == FilteredListType.ISSUE_FILTER) object :
                    FilteredListTaskAdapterListener {
                    override fun openRecordFilter(recordId: Long, formId: Long) {
                        openIssue(recordId)
                    }
                } else object : FilteredListTaskAdapterListener {
                    override fun openRecordFilter(recordId: Long, formId: Long) {
                        openTask(recordId)
                    }
                }

                // The fragment receives its loader, tap listener and type through its constructor.
                val fragment = FilteredListITAFragment(viewLoader, viewListener, it)
                filteredListType = it
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container_list, fragment)
                    .commit()
            }
        }
        findViewById<LottieAnimationView>(R.id.animation_sync)?.setProgress(0.25f)
    }

    private fun openTask(recordId: Long) {
        // This check asks the sync manager directly rather than the list view model used by
        // checkIsSync.
        if (sharedContainerViewModel.syncServiceManager.isCurrentlySynchronizing()) {
            openSyncDialog()
        } else {
            val intent = Intent(this, TaskRecordEditorActivity::class.java)
            intent.putExtra("title", resources.getString(R.string.record_task_title))
            intent.putExtra("recordId", recordId)
            startActivity(intent)
        }
    }

    private fun openIssue(recordId: Long) {
        if (sharedContainerViewModel.syncServiceManager.isCurrentlySynchronizing()) {
            openSyncDialog()
        } else {
            val intent = Intent(this, IssueRecordEditorActivity::class.java)
            intent.putExtra("title", getString(R.string.issue_title))
            intent.putExtra("recordId", recordId)
            // Set before startActivity so the editor finds view mode when it starts; it is shared
            // state, so the most recent launch decides it.
            IssueRecordEditorActivity.issueState = IssueState.View
            startActivity(intent)
        }
    }

    private fun openSyncDialog() {
        CustomAlertDialog(this, null).show(
            title = getString(R.string.currently_sync_title),
            text = getString(R.string.currently_sync_body),
            textOkBtn = getString(R.string.ok)
        )
    }

    private fun setupEmptyView() {
        // The empty view is configured for the list type. Its button starts a sync for TASK_FILTER
        // and starts a new issue for any other type.
        emptyView.by(filteredListType)
        emptyView.onEmptyButtonTapped {
            when (filteredListType) {
                FilteredListType.TASK_FILTER -> viewModel.synchronizeData()
                else -> newIssueRecord()
            }
        }
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        supportActionBar?.title = title
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun viewModelObserver() {
        // true shows the empty view and hides the list container; false does the reverse.
        sharedContainerViewModel.shouldShowEmptyState.observe(this) { visible ->
            emptyView.isVisible(visible)
            fragmentContainer.isVisible(!visible)
        }
        // Failures and Finished stop the animation and re-enable the empty-state button.
        // Synchronizing plays it and disables the button. Any other status changes nothing.
        viewModel.syncStatus.observe(this) {
            when (it) {
                is SyncServiceStatus.Failed,
                is SyncServiceStatus.FailedInvalidCredentials,
                is SyncServiceStatus.FailedInvalidUserContext -> {
                    hideSyncAnimation()
                    emptyView.enableEmptyCreateButton()
                }
                is SyncServiceStatus.Synchronizing -> {
                    showSyncAnimation()
                    emptyView.disableEmptyCreateButton()
                }
                is SyncServiceStatus.Finished -> {
                    hideSyncAnimation()
                    emptyView.enableEmptyCreateButton()
                }
                else -> Unit
            }
        }
    }

    /**
     * True only when the current value is Synchronizing; a null LiveData or a null value counts as
     * not syncing.
     */
    private fun checkIsSync() =
        filteredListViewModel.syncStatus?.value is SyncServiceStatus.Synchronizing

    private fun newIssueRecord() {
        if (checkIsSync()) {
            openSyncDialog()
        } else {
            // Opening the create screen needs a Long under "issue_form_id"; if it is missing, the
            // cast to non-null Long throws.
            val formId = intent.getSerializableExtra("issue_form_id") as Long
            val intent = Intent(this, IssueRecordEditorActivity::class.java)
            intent.putExtra("title", getString(R.string.issue_title))
            intent.putExtra("formId", formId)
            // Create mode is set before launch, mirroring the View mode that openIssue sets.
            IssueRecordEditorActivity.issueState = IssueState.Create
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Returns true to mark the add item as handled; other items go to the default
            // handling.
            R.id.menu_item_add -> {
                newIssueRecord()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Keys for intent extras; TYPE_TASK and LIST_RECORD_ID are read in onCreate.
         */
        const val TYPE_ISSUE = "type_issue"
        const val TYPE_TASK = "type_task"
        const val LIST_RECORD_ID = "records_id"
    }

    /**
     * Asks the sync manager for the current state, not the observed LiveData, so it is correct
     * even before any status is delivered.
     */
    private fun showAnimationSync() {
        if (viewModel.syncServiceManager.isCurrentlySynchronizing()) {
            showSyncAnimation()
        } else {
            hideSyncAnimation()
        }
    }

    private fun showSyncAnimation() {
        findViewById<LottieAnimationView>(R.id.animation_sync)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.animation_sync)?.playAnimation()
    }

    private fun hideSyncAnimation() {
        // Resets to the parked frame and stops playback; the view's visibility is left unchanged.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.setProgress(0.25f)
        findViewById<LottieAnimationView>(R.id.animation_sync)?.cancelAnimation()
    }
}
