/*
 * Shows a searchable, sortable list of records produced by a FilteredListViewModel, which is built
 * from the FILTER intent extra, with an item count, an empty-state view and a sync animation in
 * the toolbar. Search text and sort choices from the toolbar and a bottom sheet go to the view
 * model, and its filterRecordSearch LiveData then rebuilds the adapter, the sort label, the count
 * and the empty state. Sync status LiveData drives the animation and reloads the records when a
 * sync finishes. Tapping a row either opens the issue editor or hands a form's filter to
 * DashboardActivity through companion fields and UserSettings.
 */
package com.belvofen.fulcrum.app.filterList

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.dashboard.DashboardActivity
import com.belvofen.fulcrum.app.filterList.task.FilteredListEmptyStateView
import com.belvofen.fulcrum.app.filterList.task.ListEmptyType
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.newRecordEditor.IssueRecordEditorActivity
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.LaunchAppUtils
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.FilterExpression
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.util.RecordFilterOptions
import com.belvofen.fulcrum.widget.SearchRelativeLayout

class FilteredListActivity : AppCompatActivity(),FilteredListAdapterListener {

    private lateinit var filteredListViewModel : FilteredListViewModel
    private lateinit var filterRecyclerView : RecyclerView
    private lateinit var searchRecordsItem: MenuItem
    private lateinit var searchActionView: EditText
    private lateinit var sortText : TextView
    private lateinit var titleCountTextView : TextView
    /**
     * Outlives menu re-inflation from invalidateOptionsMenu, so onCreateOptionsMenu can expand the
     * search view again after it is rebuilt.
     */
    private var isSearching = false
    private lateinit var filteredListType: FilteredListType
    private lateinit var issueTaskFilters : ConstraintLayout
    private lateinit var emptyView : FilteredListEmptyStateView
    private lateinit var sortCardView : CardView
    /**
     * Taken from the TITLE extra; empty when the extra is absent.
     */
    private  var title = ""
    private lateinit var toolbar : Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filtered_list)
        filterRecyclerView = findViewById(R.id.overview_my_work_list)
        titleCountTextView = findViewById(R.id.titleCount)
        emptyView = findViewById(R.id.empty_view)
        sortCardView = findViewById(R.id.cardViewSort)
        title = intent.getStringExtra(TITLE) ?: ""
        // Order matters: setupUI creates the lateinit view model, which viewModelObserver and
        // every later call depend on, and setSort binds sortText before the list observer writes
        // to it.
        setToolbar()
        setSort()
        setupUI()
        viewModelObserver()
    }

    override  fun onResume() {
        super.onResume()
        // Rebuilds the menu so the create button and search visibility reflect the view model
        // again.
        invalidateOptionsMenu()
        setFilteredSection()
        setItemCount()
        checkSyncStatus()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_add -> {
               newIssueRecord()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        when (filteredListType) {
            FilteredListType.ISSUE_FILTER -> {
                menuInflater.inflate(R.menu.activity_filtered_toolbar, menu)
                val addItem = menu.findItem(R.id.menu_item_add)
                // The add item is shown only for ISSUE_FILTER, and only when the view model allows
                // creation; the other types inflate the same menu without changing it.
                addItem.isVisible = filteredListViewModel.shouldShowCreateButton()
            }
            FilteredListType.UNSYNCED_FILTER -> {
                menuInflater.inflate(R.menu.activity_filtered_toolbar, menu)
            }
            FilteredListType.DRAFT_FILTER -> {
                menuInflater.inflate(R.menu.activity_filtered_toolbar, menu)
            }
            else -> {
                // Any other type uses the dashboard menu, which must still contain
                // menu_item_search, because it is looked up and cast below.
                menuInflater.inflate(R.menu.activity_dashboard, menu)
            }
        }

        // Tapping the sync animation starts a manual sync.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.setOnClickListener {
            filteredListViewModel.synchronizeData()
        }

        checkSyncStatus()
        searchRecordsItem = menu.findItem(R.id.menu_item_search)
        // The cast requires the search item's action view to be a SearchRelativeLayout.
        val searchView: SearchRelativeLayout = searchRecordsItem.actionView as SearchRelativeLayout
        searchActionView = searchView.searchEditText
        searchActionView.hint = if ( filteredListType == FilteredListType.ISSUE_FILTER) getString(
            R.string.menu_item_search_issue_title) else getString(
            R.string.menu_item_title_search_apps
        )
        val iconCloseItem: ImageView = searchView.imageView
        val closeIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_close, theme)
        closeIcon?.setTint(ContextCompat.getColor(this, R.color.color_tab_bar_unselected))
        iconCloseItem.setImageDrawable(closeIcon)
        iconCloseItem.visibility = View.GONE

        searchRecordsItem.isVisible = filteredListViewModel.shouldShowSearchButton()

        iconCloseItem.setOnClickListener {
            searchActionView.setText("")
        }

        // On each change, the close icon appears only for non-empty text, and the list is
        // re-sorted with the query read back from the view model.
        searchView.setOnSearchQueryChangedListener { searchText ->
            iconCloseItem.visibility = if(searchText != "") View.VISIBLE else View.GONE
            filteredListViewModel.changeQuery(searchText)
            val query = filteredListViewModel.recordSearchQuery.value!!
            filteredListViewModel.sortList(searchBarFilter = query)
        }

        searchRecordsItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                searchView.onMenuItemActionExpand(item)
                // Both expanding and collapsing reload the text from the view model, so the query
                // survives the toggle and the list stays filtered after a collapse.
                searchActionView.setText(filteredListViewModel.recordSearchQuery.value)
                isSearching = true
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchView.onMenuItemActionCollapse(item)
                searchActionView.setText(filteredListViewModel.recordSearchQuery.value)
                isSearching = false
                iconCloseItem.visibility = View.GONE
                return true
            }
        })
        // Restores the expanded search after invalidateOptionsMenu rebuilds the menu.
        if (isSearching) {
            searchRecordsItem.expandActionView()
        }
        return true
    }

    private fun setupUI() {
        // The view model is assigned only when FILTER holds a FilteredListType, so callers must
        // supply one; otherwise the lateinit access in setFilteredSection throws
        // UninitializedPropertyAccessException.
        when(val filterType = intent.getSerializableExtra(FILTER)) {
            is FilteredListType -> {
                filteredListViewModel = FilteredListViewModel(
                    Account.getActiveAccount(this),
                    filterType,
                    (application as Fulcrum).appContainer.recordsRepository,
                    (application as Fulcrum).appContainer.syncServiceManager
                )
                filteredListType = filterType
            }
        }
        setFilteredSection()
        setItemCount()
        // Matches the progress that hideSyncAnimation sets, so the idle frame is the same before
        // and after a sync.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.progress = 0.25f
    }

    private  fun checkSyncStatus() {
        if (checkIsSync()) {
            showSyncAnimation()
        } else {
            hideSyncAnimation()
        }
    }

    private fun viewModelObserver() {
        // When syncStatus is null, no observer is attached, and the animation only changes through
        // checkSyncStatus.
        filteredListViewModel.syncStatus?.observe(this) {
            when (it) {
                is SyncServiceStatus.FailedInvalidCredentials -> {
                    hideSyncAnimation()
                    // Bad credentials stop the animation and ask the user to re-enter the password
                    // for the active account.
                    LaunchAppUtils.showPasswordConfirmationDialog(this, Account.getActiveAccount(this))
                 }
                 is SyncServiceStatus.Synchronizing -> {
                     showSyncAnimation()
                 }
                 is SyncServiceStatus.Finished -> {
                     // After a finished sync, the count is refreshed and the records are reloaded,
                     // which emits a new list to the observer in setFilteredSection.
                     setItemCount()
                     filteredListViewModel.loadRecords()
                     hideSyncAnimation()
                 }
                 else -> hideSyncAnimation()
            }
        }
    }

    private fun showSyncAnimation() {
        findViewById<LottieAnimationView>(R.id.animation_sync)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.animation_sync)?.playAnimation()
    }

    private fun hideSyncAnimation() {
        // This resets the frame and stops playback without changing visibility, so the animation
        // stays on screen at its idle frame.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.progress = 0.25f
        findViewById<LottieAnimationView>(R.id.animation_sync)?.cancelAnimation()
    }

    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        toolbar.elevation = 0f
        supportActionBar?.title = title
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun configEmptyState() {
        // Requires recordSearchQuery to already hold a value, or the !! throws.
        val query =  filteredListViewModel.recordSearchQuery.value!!

    // With no query, the empty view is styled for the list type; with a query, it shows the
    // search-specific empty message.
    if (query.isEmpty()) {
        emptyView.by(filteredListType)
        } else {
        emptyView.by(ListEmptyType.EMPTY_SEARCH)
        }

    // The empty-state button only acts for ISSUE_FILTER lists, where it opens a new issue.
    emptyView.onEmptyButtonTapped{
        if (filteredListType == FilteredListType.ISSUE_FILTER) {
            newIssueRecord()
         }
    }
}

    private fun setSort() {
        sortText = findViewById(R.id.sort_text)
        issueTaskFilters = findViewById(R.id.issueTaskFilterLayout)
        // Placeholder label until the first list emission, which replaces it with the current
        // filter's sort text.
        sortText.text = getString(R.string.sort_name) + " " + getString(R.string.title_a_z)
        findViewById<CardView>(R.id.cardViewSort) .setOnClickListener {
            showSortDialog()
        }
    }

    private fun setItemCount() {
        // For example, 3 records give "3 " followed by the filtered_title_Count string.
        titleCountTextView.text =
            "${filteredListViewModel.getRecordCount()} ${getString(R.string.filtered_title_Count)}"
    }

    private fun setFilteredSection() {
        filterRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Each emission replaces the whole adapter and refreshes the sort label, the count and the
        // empty state from the new list.
        filteredListViewModel.filterRecordSearch.observe(this) {
            filterRecyclerView.adapter = FilteredListAdapter(it,this,filteredListType)
            sortText.text = getString(R.string.sort_name) + " " + getString(filteredListViewModel.currentFilter.sortTextId)
            titleCountTextView.text = "${filteredListViewModel.getRecordCount()} ${getString(R.string.filtered_title_Count)}"
            setEmptyState(it)
        }

        // Triggers the load whose result arrives through the observer above.
        filteredListViewModel.loadRecords()
    }

    private  fun showSortDialog() {
        val title = this.getString(R.string.sort_by)
        val bottomSheetDialog = BottomSheetMenuDialog(this, R.style.AppBottomSheetDialogTheme, title)
        val dialogItems = ArrayList<BottomSheetMenuDialogItem>();
        // Builds one bottom-sheet item per available sort option, marks the selected one, and
        // gives each item a lambda that captures its own option.
        filteredListViewModel.getSortList().forEach {
            val itemText = this.getString(it.sortTextId)
            val isSelected = filteredListViewModel.isSortTypeSelected(it)
            val action = {
                sortList(it) }
            val dialogItem =
                BottomSheetMenuDialogItem(itemText, isSelected, action)
            dialogItems.add(dialogItem)
        }
        bottomSheetDialog.setupDialog(dialogItems)
        bottomSheetDialog.show()
    }

    private fun sortList(options: FilterOptionsType) {
        // Keeps the current search query when the sort order changes.
        val query = filteredListViewModel.recordSearchQuery.value!!
        filteredListViewModel.sortList(options,query)
    }

    /**
     * True only while the status is Synchronizing; a null LiveData or null value counts as not
     * syncing.
     */
    private fun checkIsSync() : Boolean {
        val value = filteredListViewModel.syncStatus?.value
       return when {
           value is SyncServiceStatus.Synchronizing -> {
               true
           }
           else -> {
               false
           }
       }
    }

    private fun newIssueRecord() {
        // While a sync runs, the editor is not opened and a dialog explains why.
        if (checkIsSync()) {
            openSyncDialog()
            return
        }
        // The cast throws if ISSUE_FORM_ID is missing, so callers must set it whenever the create
        // action can be reached.
        val formId = intent.getSerializableExtra(ISSUE_FORM_ID) as Long
        val issueRecord = Intent(this, IssueRecordEditorActivity::class.java)
        val title = getString(R.string.issue_title)
        issueRecord.putExtra("title", title)
        issueRecord.putExtra("formId", formId)
        // The editor reads its mode from this shared static, so it must be set before
        // startActivity.
        IssueRecordEditorActivity.issueState = IssueState.Create
        startActivity(issueRecord)
    }

    private fun openSyncDialog() {
        val builder = CustomAlertDialog(this, null)
        builder.show(
            getString(R.string.currently_sync_title),
            getString(R.string.currently_sync_body),
            textOkBtn = getString(R.string.ok))
    }

    private fun setEmptyState(filterRecord: List<FilteredListModel>) {
        // An empty list shows the empty view and hides the sort card; a non-empty list does the
        // reverse.
        emptyView.visibility = if (filterRecord.isEmpty()) View.VISIBLE else View.GONE
        sortCardView.visibility = if (filterRecord.isEmpty())  View.GONE else View.VISIBLE
        if (filterRecord.isEmpty())  configEmptyState()
    }

    companion object {
        /**
         * Static, so these values outlive this activity and are read by whatever reads them after
         * DashboardActivity starts; they keep their last values until overwritten.
         */
        var filterOptions: RecordFilterOptions? = null
        var filterExpression: ArrayList<FilterExpression>? = null
        const val ISSUE_FORM_ID = "issue_form_id"
        const val FILTER = "filter"
        /**
         * Extra key that openFormFilter sets to true when it launches DashboardActivity.
         */
        const val ISFILTER = "isFilter"
        const val LINKED = "linked"
        const val TITLE = "title"
    }

    override fun openFormFilter(formId: Long) {
       val activity = this
       // The saved options are read before the form's new options are written, and the form ID is
       // passed with them to getRecordFilterOptions.
       val options = UserSettings.getFilterOptions(activity)
       // For an unknown form ID, no filter state or settings are written, but the dashboard is
       // still opened with the view mode set to 2.
       Form.getForm(formId)?.also {
           val formID = it.rowID
           filterExpression = it.filterExpressions
           filterOptions = filteredListViewModel.getRecordFilterOptions(formID,options)
           UserSettings.setActiveFormID(activity, formID)
           UserSettings.setFilterOptions(activity, formID.toString(), filteredListViewModel.getNewFilterOptions(it))
        }
        UserSettings.setActiveViewMode(activity, 2)
        val openFormFilter = Intent(activity, DashboardActivity::class.java)
        openFormFilter.putExtra(ISFILTER,true)
        startActivity(openFormFilter)
    }

    override fun openRecordFilter(recordId: Long) {
        // Same sync guard as newIssueRecord; here the editor opens an existing record in View mode
        // instead of creating one.
        if (checkIsSync()) {
            openSyncDialog()
            return
        }
        val issueRecord = Intent(this, IssueRecordEditorActivity::class.java)
        val title = getString(R.string.issue_title)
        issueRecord.putExtra("title", title)
        issueRecord.putExtra("recordId", recordId)
        IssueRecordEditorActivity.issueState = IssueState.View
        startActivity(issueRecord)
    }
}
