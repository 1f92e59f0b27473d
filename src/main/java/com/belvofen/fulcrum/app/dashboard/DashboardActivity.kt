/*
 * Shows the records of the active form in one container that holds either a list fragment or a map
 * fragment, and routes bottom-navigation taps, toolbar search, barcode scans and sync events to
 * that fragment. onCreate builds a DashboardViewModel from the stored form ID and view mode and
 * feeds sync-status updates into it. It then wires the UI, the optional filter-mode service, the
 * toolbar and the bottom-nav items, in that order. The collectionView field is the shared handle:
 * setViewMode replaces it, and the search, filter, sync and record callbacks act on whichever
 * fragment it points to at the time. When started with isFilter, the activity runs
 * FinishTaskService while open, and onDestroy writes the filter chosen in FilteredListActivity
 * back onto the form.
 */
package com.belvofen.fulcrum.app.dashboard

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.journeyapps.barcodescanner.CaptureActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.CustomFilterDialog
import com.belvofen.fulcrum.app.FormAttachmentActivity
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.LaunchActivity
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.MapViewFragment
import com.belvofen.fulcrum.app.RecordCollectionView
import com.belvofen.fulcrum.app.RecordCollectionViewListener
import com.belvofen.fulcrum.app.RecordEditorActivity
import com.belvofen.fulcrum.app.RecordFilterDialog
import com.belvofen.fulcrum.app.RecordListFragment
import com.belvofen.fulcrum.app.RecordMapFragment
import com.belvofen.fulcrum.app.ReportGenerationDialog
import com.belvofen.fulcrum.app.filterList.FilteredListActivity
import com.belvofen.fulcrum.app.infrastructure.SyncServiceStatus
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.app.util.LaunchAppUtils
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.FilterExpression
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.TrashCan
import com.belvofen.fulcrum.services.FinishTaskService
import com.belvofen.fulcrum.util.AlertUtils
import com.belvofen.fulcrum.util.PermissionsUtils
import com.belvofen.fulcrum.util.RecordFilterOptions
import com.belvofen.fulcrum.widget.SearchRelativeLayout

/**
 * Implements the filter-dialog, collection-view, custom-filter and view-model listener interfaces.
 * The fragments, the dialogs and the view model call back into this activity, and the activity
 * passes their results along.
 */
class DashboardActivity : LocationListenerActivity(),
        RecordFilterDialog.OnRecordFilterChangedListener,
        RecordCollectionViewListener,
        CustomFilterDialog.CustomFilterListener,
        DashboardViewModelListener {

    /**
     * Registered as a property initializer so that the launcher exists before the activity starts,
     * as the Activity Result API requires. A result is accepted when the code is RESULT_OK or when
     * any data intent came back. The scanned text goes into the search field if the field exists.
     * Otherwise it is kept in searchQuery, and onCreateOptionsMenu copies it into the field later.
     */
    private val activityBarcodeScanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK || result.data != null) {
            result.data?.getStringExtra("SCAN_RESULT")?.let { barcode ->
                searchActionView?.let { editText ->
                    editText.setText(barcode)
                    // Moves the cursor to the end of the text. For example, a 12-character barcode
                    // leaves the cursor at index 12.
                    editText.setSelection(barcode.length)
                } ?: run {
                    searchQuery = barcode
                }
            }
        }
    }

    /**
     * Assigned first thing in onCreate. Every method below reads it, so none of them may run
     * before onCreate.
     */
    private lateinit var viewModel: DashboardViewModel
    /**
     * These menu item fields are filled by addBottomNavItems and onCreateOptionsMenu. They stay
     * null until then, which is why every use is a null-checked call.
     */
    private var addRecord: MenuItem? = null
    private var filterItem: MenuItem? = null
    private var filterBadge: BadgeDrawable? = null
    private var viewToggleItem: MenuItem? = null
    private var searchRecordsItem: MenuItem? = null
    private var formAttachmentsButton: Button? = null
    private var searchActionView: EditText? = null
    /**
     * Carries the expanded state of the search item across menu rebuilds. onCreateOptionsMenu
     * re-expands the search item when this is true.
     */
    private var searchVisible: Boolean = false
    /**
     * The last query text. It is written back into the search field on every menu rebuild.
     */
    private var searchQuery: String? = null
    /**
     * The fragment currently in R.id.container. Only setViewMode assigns it.
     */
    private var collectionView: RecordCollectionView? = null

    private var bottomNavView: BottomNavigationView? = null
    private var toolbar: Toolbar? = null
    /**
     * Prevents a second filter dialog from opening while one is showing. It is set when the dialog
     * is shown and cleared by onRecordFilterUpdated or by isFilterDialogShowed.
     */
    private var isFilterDialogShow = false
    /**
     * Kept so that the custom-filter callbacks can push updated expression lists into the open
     * dialog.
     */
    private var filterDialog: RecordFilterDialog? = null

    /**
     * Read from the "isFilter" launch extra. It turns on the service in setUpService and the
     * write-back in onDestroy.
     */
    private var isFilter = false
    /**
     * Keeps the exact intent that setUpService started, so onDestroy can stop the same service.
     */
    private var stickyService: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        val syncServiceManager = (application as Fulcrum).appContainer.syncServiceManager
        val activeFormID = UserSettings.getActiveFormID(this)
        // Falls back to the map view when no mode has been stored.
        val activeViewMode = UserSettings.getActiveViewMode(this, VIEW_MODE_MAP)
        viewModel = DashboardViewModel(
            this,
            syncServiceManager,
            activeFormID,
            activeViewMode
            )

        // With no extras, isFilter stays false.
        intent.extras?.let {
            isFilter = it.getBoolean("isFilter", false)
        }

        // The activity is the lifecycle owner here, so updates arrive only while it is active.
        // Each status goes to the view model, which was built with this activity, and the activity
        // implements the view-model callbacks further down.
        viewModel.syncServiceManager?.currentSyncServiceStatus?.observe(this) { status ->
            viewModel.syncStatus(status)
        }

        // The order matters. setupUI looks up bottomNavView, then setUpService hides it and
        // addBottomNavItems reads its menu. Running either of those first would find bottomNavView
        // still null.
        setupUI()
        setUpService()
        setToolbar()
        addBottomNavItems()
    }

    override fun onResume() {
        super.onResume()

        // Parks the sync animation on the same 0.25 progress frame that hideSyncAnimation uses.
        findViewById<LottieAnimationView>(R.id.animation_sync)?.run {
            progress = 0.25f
        }

        // Replays a sync result recorded while the activity was not visible. When first is true,
        // the success path runs. When it is false, second holds the failure message for the
        // manager. The result is then cleared so it replays only once.
        viewModel.syncResultWhileAway?.let { syncResult ->
            if (syncResult.first) {
                onSyncFinished()
            } else {
                viewModel.syncServiceManager?.onSyncFailed(syncResult.second as String)
            }
            viewModel.syncResultWhileAway = null
        }

        // Shows or hides the sync animation to match whether a sync is running right now.
        checkSyncStatus()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs only in filter mode, and only when FilteredListActivity's static options and
        // expression are both non-null.
        if (isFilter && FilteredListActivity.filterOptions != null && FilteredListActivity.filterExpression != null) {
            val activeFormID = viewModel.activeFormID
            stopService(stickyService)

            // The expression is saved on the form itself. The options are stored in UserSettings
            // under the form's rowID as a string.
            val form = Form.getForm(activeFormID)
            form.filterExpressions = FilteredListActivity.filterExpression
            form.save()
            UserSettings.setFilterOptions(this, form.rowID.toString(),
                FilteredListActivity.filterOptions)
        }
    }


    /**
     * Installs the toolbar as the action bar and titles it with the form name, which is null when
     * there is no form. The navigation icon runs the normal back handling.
     */
    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        toolbar?.setNavigationIcon(R.drawable.ic_back_left)
        if (supportActionBar != null) {
            supportActionBar?.title = viewModel.form?.name
        }
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * In filter mode, hides the bottom bar and starts FinishTaskService with the isFilter flag and
     * the active form ID under ACTIVE_FORM. Outside filter mode it does nothing.
     */
    private fun setUpService() {
        if (isFilter) {
            bottomNavView?.visibility = View.GONE
            stickyService = Intent(this, FinishTaskService::class.java).apply {
                putExtra("isFilter", isFilter)
            }
            val activeFormID = viewModel.activeFormID
            stickyService?.putExtra(ACTIVE_FORM, activeFormID)

            startService(stickyService)
        }
    }

    /**
     * Wires the attachment button and bottom navigation, sets the attachment count and hands any
     * stored filter options to the view model. It ends by showing the stored view mode.
     */
    private fun setupUI() {
        formAttachmentsButton = findViewById(R.id.btn_attachment_count)
        formAttachmentsButton?.setOnClickListener {
            onAttachmentButtonClicked()
        }

        bottomNavView = findViewById(R.id.navigation_bottom)
        bottomNavView?.setOnNavigationItemSelectedListener {
            selectItem(it)
            true
        }
        // The badge is created here once. setFilterBadge later changes only its visibility and
        // number.
        filterBadge = bottomNavView?.getOrCreateBadge(R.id.navigation_item_filter)
        filterBadge?.setBackgroundColor(ContextCompat.getColor(this, R.color.fulcrum_color_accent))

        supportActionBar?.run {
            title = viewModel.form?.name
        }

        formAttachmentsButton = findViewById(R.id.btn_attachment_count)
        formAttachmentsButton?.setOnClickListener {
            onAttachmentButtonClicked()
        }

        onUpdateFormAttachmentCountButton()

        // The stored options reach the view model before the first fragment is created by
        // setViewMode below.
        UserSettings.getFilterOptions(this)?.let {
            viewModel.setFilters(it)
        }

        // The options menu does not exist yet, so viewToggleItem is still null at this point.
        // reloadMenuItemVisibility sets the toggle icon once the menu is built.
        setViewMode(viewModel.activeViewMode)
    }

    /**
     * Opens the attachment screen for the active form, passing its ID as "FORM_ID".
     */
    private fun onAttachmentButtonClicked() {
        val intent = Intent(this, FormAttachmentActivity::class.java)
        intent.putExtra("FORM_ID", viewModel.activeFormID)
        startActivity(intent)
    }

    /**
     * Hides the button and the shadow first, then shows both only when the count is positive. For
     * example, a count of 3 shows the button with the formatted string for 3, while a count of 0
     * leaves both hidden.
     */
    private fun onUpdateFormAttachmentCountButton() {
        val shadow = findViewById<View>(R.id.shadow)
        val count = viewModel.getAttachmentCount()

        formAttachmentsButton?.setVisibility(View.GONE)
        shadow?.visibility = View.GONE

        if (count > 0) {
            formAttachmentsButton?.text = getString(R.string.attachments_reference_files, count)
            formAttachmentsButton?.setVisibility(View.VISIBLE)
            shadow?.visibility = View.VISIBLE
        }
    }

    /**
     * Points the current fragment at the active form. It then applies the filter options that the
     * view model derives from stored settings. When the view model returns null, the fragment
     * keeps its current filter.
     */
    private fun configureCollectionView() {
        collectionView?.run {
            setFormID(viewModel.activeFormID)
        }

        viewModel.getFilterOptions(UserSettings.getFilterOptions(this))?.let {
            collectionView?.setFilter(it)
        }
    }

    /**
     * Maps bottom-nav item IDs to actions and ignores unknown IDs. The listener above returns true
     * for every item, so every tap counts as a selection.
     */
    private fun selectItem(item: MenuItem) {
        when (item.itemId) {
            R.id.navigation_add_record -> {
                onNewRecordOptionSelected(null)
            }
            R.id.navigation_item_filter -> {
                onRecordFilterOptionSelected()
            }
            R.id.navigation_view_toggle -> {
                onToggleViewModeOptionSelected()
            }
        }
    }
    /**
     * Flips between the two known modes. Any other stored value leaves the view unchanged.
     */
    private fun onToggleViewModeOptionSelected() = when (viewModel.activeViewMode) {
        VIEW_MODE_MAP  -> setViewMode(VIEW_MODE_LIST)
        VIEW_MODE_LIST -> setViewMode(VIEW_MODE_MAP)
        else           -> {
        }
    }

    /**
     * Caches the bottom-nav items. It runs from onCreate and again on every onCreateOptionsMenu.
     */
    private fun addBottomNavItems() {
        val menu = bottomNavView?.menu
        filterItem = menu?.findItem(R.id.navigation_item_filter)
        viewToggleItem = menu?.findItem(R.id.navigation_view_toggle)
        addRecord = menu?.findItem(R.id.navigation_add_record)
    }

    /**
     * Runs on each invalidateOptionsMenu, so it rebuilds the search wiring every time and restores
     * the query and expanded state from fields.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        hideSyncAnimation()
        menuInflater.inflate(R.menu.activity_dashboard, menu)

        searchRecordsItem = menu.findItem(R.id.menu_item_search)
        // The toolbar add item is hidden; new records start from the bottom-nav add item instead.
        menu.findItem(R.id.menu_item_add).isVisible = false
        addBottomNavItems()
        checkSyncStatus()

        // An unchecked cast: it throws if the search item's action view is not a
        // SearchRelativeLayout.
        val searchView = searchRecordsItem?.actionView as SearchRelativeLayout

        searchActionView = searchView.searchEditText
        // Each query change is stored so that it survives menu rebuilds, and is pushed into the
        // current fragment.
        searchView.setOnSearchQueryChangedListener { query ->
            searchQuery = query
            collectionView?.setSearchQuery(query)

            // FAB position must be reset when the search query changes
            (collectionView as? MapViewFragment)?.resetFloatingActionButtonPosition()
        }

        // Expanding hides the search item itself. Collapsing invalidates the menu, so this method
        // runs again with searchVisible false and the item becomes visible again.
        searchRecordsItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                searchVisible = true
                searchView.onMenuItemActionExpand(item)
                searchRecordsItem?.isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                searchVisible = false
                searchView.onMenuItemActionCollapse(item)
                invalidateOptionsMenu()
                (collectionView as? MapViewFragment)?.resetFloatingActionButtonPosition()
                return true
            }
        })
        // Restores the saved query, which may have come from a barcode scan that arrived while the
        // field did not exist.
        searchActionView?.setText(searchQuery)
        if (searchVisible) {
            searchRecordsItem?.expandActionView()
            // Puts the cursor after the restored text. If the query is null, the cursor is not
            // moved.
            searchQuery?.length?.let {
                searchActionView?.setSelection(it)
            }
        }

        // Requests camera permission with code 16, which is 0x10. When permission is granted
        // later, onRequestPermissionsResult matches that bit and launches the scanner. When
        // permission is already granted, the scanner launches straight away.
        searchView.imageView?.setOnClickListener {
            // Make sure we have permissions to use the camera, and request them if necessary
            if (PermissionsUtils.checkPermissionsAndRequest(this, 16)) {
                val intent = Intent(this, CaptureActivity::class.java)
                activityBarcodeScanner.launch(intent)
            }
        }

        // Tapping the sync animation starts a manual sync.
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.setOnClickListener {
            onSynchronizeDataOptionSelected()
        }

        // Sets the toggle icon here because setViewMode may have run while viewToggleItem was
        // still null.
        reloadMenuItemVisibility()
        return true
    }

    private fun checkSyncStatus() {
        if (viewModel.syncServiceManager?.isCurrentlySynchronizing() == true) {
            showSyncAnimation()
        } else {
            hideSyncAnimation()
        }
    }

    /**
     * The toggle shows the mode the user would switch to. In map mode it shows the list icon and
     * title, and the reverse in list mode.
     */
    private fun reloadMenuItemVisibility() {
        if (viewModel.activeViewMode == VIEW_MODE_MAP) {
            viewToggleItem?.run {
                setIcon(R.drawable.ic_action_list)
                setTitle(R.string.list_view)
            }
        } else {
            viewToggleItem?.run {
                setIcon(R.drawable.ic_action_map)
                setTitle(R.string.map_view)
            }
        }
    }

    /**
     * Starts a sync for the currently active account.
     */
    private fun onSynchronizeDataOptionSelected() {
        viewModel.syncServiceManager?.apply {
            synchronizeData(Account.getActiveAccount())
        }
    }

    /**
     * Swaps a new list or map fragment into the container, updates the toggle, configures the
     * fragment, then records and persists the mode. If the requested fragment type is already
     * added, it returns early: no commit happens and the mode is not saved again.
     */
    private fun setViewMode(mode: Int) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()

        when (mode) {
            VIEW_MODE_LIST -> {
                viewToggleItem?.run {
                    setIcon(R.drawable.ic_action_map)
                    setTitle(R.string.map_view)
                }

                val current = collectionView
                if (current is RecordListFragment && current.isAdded) {
                    return
                }
                val recordListFragment = RecordListFragment()
                transaction.replace(R.id.container, recordListFragment)
                collectionView = recordListFragment
            }

            VIEW_MODE_MAP -> {
                viewToggleItem?.run {
                    setIcon(R.drawable.ic_action_list)
                    setTitle(R.string.list_view)
                }

                val current = collectionView
                if (current is RecordMapFragment && current.isAdded) {
                    return
                }
                val recordMapFragment = RecordMapFragment()
                transaction.replace(R.id.container, recordMapFragment)
                collectionView = recordMapFragment
            }
        }

        // Allows the swap even after state has been saved. The change may then be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss()

        // Runs before executePendingTransactions, while the new fragment is committed but not yet
        // attached.
        configureCollectionView()

        viewModel.activeViewMode = mode
        // Forces the committed replacement to run now rather than on a later pass of the main
        // loop.
        fragmentManager.executePendingTransactions()

        // Persisted so that the next onCreate reopens in the same mode.
        UserSettings.setActiveViewMode(this, viewModel.activeViewMode)
    }

    /**
     * The badge is hidden when filtering is disabled, and also when it is enabled with no options
     * and no expressions. Otherwise it shows their sum. For example, an enabled filter with count
     * 2 and one expression shows 3.
     */
    private fun setFilterBadge(options: RecordFilterOptions, expressions: ArrayList<FilterExpression>) {
        if (!options.isEnabled) {
            if (filterBadge?.isVisible == true) {
                filterBadge?.isVisible = false
            }
        } else if (options.count <= 0 && expressions.size <= 0) {
            filterBadge?.isVisible = false
        } else {
            if (filterBadge?.isVisible == false) {
                filterBadge?.isVisible = true
            }
            filterBadge?.number = options.count + expressions.size
        }
    }


    /**
     * Commits the expressions to the view model first, then reconfigures the fragment and applies
     * the options. The badge is refreshed from the form's saved expressions, and only when options
     * is non-null.
     */
    private fun onRecordFilterUpdated(options: RecordFilterOptions?, expressions: ArrayList<FilterExpression>?) {
        expressions?.let {
            viewModel.commitFilterExpressions(it)
        }

        configureCollectionView()
        collectionView?.setFilter(options)
        isFilterDialogShow = false
        if (options != null) {
            viewModel.form?.filterExpressions?.let { filterExpressions ->
                setFilterBadge(options, filterExpressions)
            }
        }
        // FAB position must be reset when the filter is updated
        (collectionView as? MapViewFragment)?.resetFloatingActionButtonPosition()
    }

    /**
     * Creates the dialog for the active form. It is preloaded with the stored options and the
     * form's expressions, and this activity is its listener. The flag blocks repeated taps until
     * the dialog reports back.
     */
    private fun onRecordFilterOptionSelected() {
        if (!isFilterDialogShow) {
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()

            filterDialog = RecordFilterDialog.getInstance(viewModel.activeFormID)
            viewModel.getFilterOptions(UserSettings.getFilterOptions(this))?.let {
                filterDialog?.setFilterOptions(it)
            }

            viewModel.form?.filterExpressions?.let {
                filterDialog?.setFilterExpressions(it)
            }
            filterDialog?.setListener(this)

            filterDialog?.show(fragmentTransaction, TAG_FILTER_DIALOG)
            isFilterDialogShow = true
        }
    }

    /**
     * Switches to the map view if needed and zooms to the coordinates of the record.
     */
    override fun onShowRecordLocation(record: Long, latitude: Double, longitude: Double) {
        val latLng = LatLng(latitude, longitude)

        // Switches first so that collectionView is the map fragment before the cast below.
        if (viewModel.activeViewMode != VIEW_MODE_MAP) {
            setViewMode(VIEW_MODE_MAP)
        }

        (collectionView as MapViewFragment).zoomToFeature(record, latLng)
    }


    /**
     * Duplicate the record and open the new duplicated record for editing.
     */
    override fun onDuplicateRecord(record: Long, location: Boolean, values: Boolean) {
        // As in the other record actions, this refuses to act while a sync is running and shows an
        // alert instead.
        if (viewModel.syncServiceManager?.isCurrentlySynchronizing() == true) {
            AlertUtils.showSynchronizingAlert(this)
            return
        }

        val duplicateRecord =
                RecordEditorActivity.getDuplicateRecordIntent(this, record, location, values)
        startActivity(duplicateRecord)
    }

    /**
     * Shows the report dialog for the record under the tag "report_generation".
     */
    override fun onGenerateReport(record: Long) {
        ReportGenerationDialog
            .show(supportFragmentManager, "report_generation", record)
    }

    /**
     * Deletes the record in a transaction, confirms with a toast, reloads the fragment and lowers
     * the form's record count. TrashCan.empty runs even when no record matched the ID.
     */
    override fun onDeleteRecord(record: Long) {
        if (viewModel.syncServiceManager?.isCurrentlySynchronizing() == true) {
            AlertUtils.showSynchronizingAlert(this)
            return
        }

        val rec = Record.getRecord(record)
        if (rec != null) {
            rec.deleteWithTransaction()
            Toast.makeText(this, R.string.record_deleted_success, Toast.LENGTH_SHORT).show()
            collectionView?.reloadData()
            val form = rec.form
            form?.decrementRecordCount()
        }
        TrashCan.empty(this)
    }

    /**
     * Does nothing when there is no active account. The role permission is checked before the sync
     * state. The point is null when the action comes from the bottom bar.
     */
    override fun onNewRecordOptionSelected(point: LatLng?) {
        val activeAccount = Account.getActiveAccount()
        if (activeAccount != null) {
            val role = activeAccount.getRole()
            if (!role.canCreateRecords()) {
                AlertUtils.showPermissionsAlert(this, "can_create_records")
                return
            }

            if (viewModel.syncServiceManager?.isCurrentlySynchronizing() == true) {
                AlertUtils.showSynchronizingAlert(this)
                return
            }

            val addRecord = RecordEditorActivity.getNewRecordIntent(this, viewModel.activeFormID, point)
            startActivity(addRecord)
        }
    }

    /**
     * Blocked during sync. Otherwise it opens the editor for recordID within the active form.
     */
    override fun onRecordSelected(recordID: Long) {
        if (viewModel.syncServiceManager?.isCurrentlySynchronizing() == true) {
            AlertUtils.showSynchronizingAlert(this)
            return
        }

        intent = RecordEditorActivity.getEditRecordIntent(this, viewModel.activeFormID, recordID)
        startActivity(intent)
    }

    /**
     * Called by RecordFilterDialog when the user applies a filter. It forwards to the shared
     * update path.
     */
    override fun onRecordFilterChanged(opts: RecordFilterOptions?, filterExpressions: ArrayList<FilterExpression>?) {
        onRecordFilterUpdated(opts, filterExpressions)
    }

    /**
     * The dialog reports its own visibility here, which keeps the guard in
     * onRecordFilterOptionSelected accurate.
     */
    override fun isFilterDialogShowed(isFilterDialogShow: Boolean) {
        this.isFilterDialogShow = isFilterDialogShow
    }

    /**
     * Stores the failure for replay in onResume when the activity is hidden. Invalid credentials
     * open a password confirmation. An invalid user context sends the user back to LaunchActivity
     * with the account's other contexts.
     */
    override fun onSyncFailed(syncServiceStatus: SyncServiceStatus) {
        val activeAccount = Account.getActiveAccount()

        if (!isActivityVisible) {
            viewModel.syncResultWhileAway = Pair(false, syncServiceStatus.message)
        }

        if (syncServiceStatus is SyncServiceStatus.FailedInvalidCredentials) {
            LaunchAppUtils.showPasswordConfirmationDialog(this, Account.getActiveAccount())
        }

        if (syncServiceStatus is SyncServiceStatus.FailedInvalidUserContext) {
            val contexts = activeAccount.contexts
            // Collects every context whose contextID differs from the active one. For example,
            // contexts A, B and C with A active yield B and C.
            val filteredContexts = ArrayList<Account>()
            for (acct in contexts) {
                if (acct.contextID != activeAccount.contextID) {
                    filteredContexts.add(acct)
                }
            }

            val launchIntent = Intent(this, LaunchActivity::class.java)
            // Clearing the task and starting a new one drops this dashboard and its back stack.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.putExtra("DashboardActivity.USER_CONTEXTS", filteredContexts)
            // The active account is cleared before LaunchActivity starts.
            Account.setActiveAccount(this, null)
            startActivity(launchIntent)

            finish()
        }
    }

    /**
     * Lets the fragment react to the finished sync and reload its data, then recomputes the
     * attachment button and stops the animation.
     */
    override fun onSyncFinished() {
        collectionView?.apply {
            onSyncFinished()
            reloadData()
        }

        onUpdateFormAttachmentCountButton()
        hideSyncAnimation()
    }

    override fun showSyncAnimation() {
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.playAnimation()
    }

    /**
     * Stops the animation and leaves it on the fixed 0.25 frame rather than hiding the view.
     */
    override fun hideSyncAnimation() {
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.progress = 0.25f
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.cancelAnimation()
    }

    /**
     * Called from the view model with freshly derived filters. It applies them to the fragment and
     * updates the badge.
     */
    override fun updateFilterBadge(options: RecordFilterOptions, expressions: ArrayList<FilterExpression>) {
        collectionView?.setFilter(options)
        setFilterBadge(options, expressions)
    }

    /**
     * Reloads the form, appends the expression, then hands the dialog the form's full updated
     * list.
     */
    override fun onCustomFilterExpressionAdded(filterExpression: FilterExpression) {
        val form = Form.getForm(viewModel.activeFormID)
        form.addFilterExpression(filterExpression)
        filterDialog?.commitFilterExpressions(form.filterExpressions)
    }

    /**
     * Replaces the expression at index on a freshly loaded form and refreshes the open dialog with
     * the full list.
     */
    override fun onCustomFilterExpressionUpdated(index: Int, filterExpression: FilterExpression) {
        val form = Form.getForm(viewModel.activeFormID)
        form.replaceFilterExpression(index, filterExpression)
        filterDialog?.commitFilterExpressions(form.filterExpressions)
    }

    /**
     * The request code is matched by bits, and the 0x40 bit is checked first. Code 16 has only the
     * 0x10 bit, so it reaches the scanner branch. A code with both bits, such as 0x50, takes only
     * the first branch. In either branch, an empty result array means the request was cancelled.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if ((requestCode and 0x40) == 0x40) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // Enables the my-location layer only when the map fragment is the one in the
                // container.
                val fragment = supportFragmentManager.findFragmentById(R.id.container)

                if (fragment is MapViewFragment) {
                    fragment.setMyLocationEnabled(null)
                }
            }
        }
        else if ((requestCode and 0x10) == 0x10) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                // Permission was granted
                val intent = Intent(this, CaptureActivity::class.java)
                // The same launcher as the camera button, used once the permission has been
                // granted.
                activityBarcodeScanner.launch(intent)
            } else {
                // Permission was not granted
                Toast.makeText(this, R.string.permissions_required, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * ACTIVE_FORM is the key for the service extra. The values 1 and 2 are the view-mode numbers
     * stored in UserSettings. The tag identifies the filter dialog's fragment.
     */
    companion object {
        const val ACTIVE_FORM = "activeForm"
        const val VIEW_MODE_MAP = 1
        const val VIEW_MODE_LIST = 2
        private const val TAG_FILTER_DIALOG = "RecordFilterDialog"
    }
}
