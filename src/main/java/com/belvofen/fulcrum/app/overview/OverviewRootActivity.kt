/*
 * Hosts the main screen: a bottom navigation bar swaps a form list, an overview and a settings
 * fragment into one container, and the collapsing app bar, the sync animation and the profile
 * image follow whichever one is shown. The current choice is kept in fragmentLocation, which is
 * saved across recreation and read in onResume to rebuild the matching fragment. When it is null,
 * the choice comes from intent extras or the stored active form. Sync status flows from the sync
 * service manager through the view model back into the listener callbacks here, and results that
 * arrive while the activity is hidden are parked in syncResultWhileAway and replayed on resume.
 * Opening the profile takes three steps: a password dialog, an authentication call on the view
 * model, and an observed result that launches the editor.
 */
package com.belvofen.fulcrum.app.overview

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.Pair
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.ProfileEditorActivity
import com.belvofen.fulcrum.app.RecordEditorActivity
import com.belvofen.fulcrum.app.dashboard.DashboardActivity
import com.belvofen.fulcrum.app.formPicker.FormPickerFragment
import com.belvofen.fulcrum.app.settings.SettingsFragment
import com.belvofen.fulcrum.app.settings.SettingsViewModelListener
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.app.util.ClientInfoUtils
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.CustomAlertDialogListener
import com.belvofen.fulcrum.app.util.DialogId
import com.belvofen.fulcrum.app.util.LaunchAppUtils
import com.belvofen.fulcrum.app.util.LoadingDialog
import com.belvofen.fulcrum.data.FormLoader
import com.belvofen.fulcrum.databinding.ActivityOverviewRootBinding
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.util.RoundedTransformation
import com.squareup.picasso.Picasso
import kotlin.math.abs

/**
 * Registers itself as the app bar offset listener, the cursor loader callbacks, the settings and
 * view model listener, and the dialog listener, so all of those events land in this one object.
 */
class OverviewRootActivity : LocationListenerActivity(), AppBarLayout.OnOffsetChangedListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    SettingsViewModelListener,
    OverviewRootViewModelListener,
    CustomAlertDialogListener {

    /**
     * Built by hand in onCreate rather than through a provider, so each activity instance gets its
     * own; onResume and onDestroy check isInitialized before touching it.
     */
    private lateinit var viewModel: OverviewRootViewModel
    private lateinit var binding: ActivityOverviewRootBinding
    private var appbarDashboard: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var formApps: ConstraintLayout? = null
    /**
     * Holds the last fragment type read from the intent extras in setFragment; only compared
     * there.
     */
    private var typeFragment: String? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var collapsingEnable = false
    private lateinit var bottomNavigationView: BottomNavigationView
    private var profileImageView: ImageView? = null
    /**
     * Set in onPause and cleared only when the user taps the apps or settings tab; while true,
     * onCollapsingSelected leaves the toolbar flags untouched.
     */
    private var isPause = false
    private var nameItem: String? = null
    private var nestedScrollView: NestedScrollView? = null
    private var customAlertDialog: CustomAlertDialog? = null
    private lateinit var loadingDialog: LoadingDialog
    /**
     * One of OVERVIEW, APPS, SETTINGS or null; null sends onResume to setFragment to pick a screen
     * from the intent or stored settings.
     */
    private var fragmentLocation: String? = null

    private var formPickerFragment: FormPickerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the tab that was shown before recreation so onResume rebuilds it instead of
        // consulting the intent again.
        if (savedInstanceState != null) {
            this.fragmentLocation = savedInstanceState.getString(EXTRA_FRAGMENT_TYPE)
        }

        binding = ActivityOverviewRootBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // The view model gets this activity as its listener plus the application's shared sync
        // service manager, which may be null, hence the safe calls throughout.
        this.viewModel = OverviewRootViewModel(this, (application as Fulcrum).appContainer.syncServiceManager)

        // Scoped to the activity, so fragments hosted here that ask the activity for this view
        // model share this instance and can push form selections and collapse requests up to it.
        val sharedViewModel: SharedOverviewViewModel by viewModels()

        sharedViewModel.selectedForm.observe(this) { onFormSelected(it) }

        sharedViewModel.collapsingEnable.observe(this){
            if(it)
                onCollapsingSelected()
            else
                onOffCollapsingSelected()
        }

        // Forwards every sync status change to the view model, whose results come back through the
        // listener methods below.
        viewModel.syncServiceManager?.currentSyncServiceStatus?.observe(this, Observer { status ->
            viewModel.syncStatus(status)
        })

        this.toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        this.formApps = binding.listAppLayout
        this.collapsingToolbar = binding.collapsingToolbar
        this.nestedScrollView= binding.nestedScrollView
        this.appbarDashboard = binding.appbarDashboard

        // The navigation bar and view model must exist before init and onResume, which read both.
        setBottomNavigationView()

        this.customAlertDialog = CustomAlertDialog(this, this)

        this.loadingDialog = LoadingDialog(this)
        setObserve()

        this.init()

    }

    private fun init() {
        // Either view may be missing from the layout; every later use goes through a safe call.
        this.profileImageView = findViewById<ImageView?>(R.id.profile_image)
        val animationSync = findViewById<LottieAnimationView?>(R.id.animation_sync)
        animationSync?.setOnClickListener{ onSynchronizeDataOptionSelected() }
        showAnimationSync()
    }

    override fun onStart() {
        super.onStart()
        viewModel.syncServiceManager?.start()
        // Parks the sync animation on a fixed frame so it shows a still image until a sync starts
        // playing it.
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.progress = PROGRESS_SIZE
    }

    /**
     * Offset 0 means fully expanded; an absolute offset at or beyond totalScrollRange means fully
     * collapsed. With a range of 200, an offset of -200 adds elevation and, in settings, reveals
     * the profile image; an offset of -120 matches neither branch, so the previous state stays.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        when {
            verticalOffset == 0 -> {
                appbarDashboard?.elevation = 0f
                if(fragmentLocation == SETTINGS){
                    findViewById<LottieAnimationView?>(R.id.animation_sync)?.visibility = View.GONE
                    profileImageView?.visibility = View.GONE
                }
            }
            abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                appbarDashboard?.elevation = 4f
                if(fragmentLocation == SETTINGS){
                    profileImageView?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Added on every resume and removed in onStop.
        appbarDashboard?.addOnOffsetChangedListener(this)

        // set the keyboard to not be pushed up
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        //check if the sync update something while we were away
        if(::viewModel.isInitialized && viewModel.syncResultWhileAway != null){
            // A stored pair of true replays onSyncFinished, and false with a message replays
            // onSyncFailed; false with a null message replays nothing. The pair is then cleared so
            // it is replayed only once.
            if (viewModel.syncResultWhileAway?.first == true) {
                this.onSyncFinished()
            } else{
                viewModel.syncResultWhileAway?.second?.also {
                    this.onSyncFailed(it)
                }
            }
            viewModel.syncResultWhileAway = null
        }

        // Every resume replaces the container with a fresh fragment for the current tab, so
        // returning from another activity reloads its content.
        when (fragmentLocation) {
            SETTINGS -> {
                setupFragmentSettings()
            }
            OVERVIEW -> {
                val overviewFragment = OverviewFragment()
                setupFragment(overviewFragment, getString(R.string.overview))
            }
            APPS -> {
                updateFormPicker()
            }
            else -> {
                setFragment()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }

    override fun onStop() {
        super.onStop()
        appbarDashboard?.removeOnOffsetChangedListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        //hide the content and the bottom navigation view
        if (this.formApps != null) {
            nestedScrollView?.visibility = View.GONE
            bottomNavigationView.visibility = View.GONE
        }
        //stop receive all event of sync
        if(::viewModel.isInitialized){
            // The sync manager started in onStart is stopped only here, so it keeps running
            // between onStop and a later onStart.
            viewModel.syncServiceManager?.stop()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stored under the same key that intent extras use; onCreate reads it back into
        // fragmentLocation.
        outState.putString(EXTRA_FRAGMENT_TYPE, fragmentLocation)
    }

    /*
     * Public Methods
     */

    fun goToFavorites() {
        // Selecting the item runs the navigation listener. The explicit update after saving the
        // favorites flag then builds a picker that sees the new setting, even when the apps tab
        // was already selected.
        bottomNavigationView.selectedItemId = R.id.apps
        UserSettings.setShowFavorites(this, true)
        this.updateFormPicker()
    }

    fun openProfile() {
        // dialog 1: ask for the password before opening the profile
        customAlertDialog?.show(
            getString(R.string.confirm_access),
            getString(R.string.confirm_access_text),
            true,
            DialogId.CONFIRM_ACCESS_DIALOG_ID,
            getString(R.string.confirm_btn_title),
            getString(R.string.cancel)
        )
    }

    fun isCurrentlySynchronizing(): Boolean {
        var synchronizing = false
        if (::viewModel.isInitialized || findViewById<View>(R.id.animation_sync) != null) {
            // Reports false when no sync manager is available.
            synchronizing = viewModel.syncServiceManager?.isCurrentlySynchronizing() ?: false
        }
        return synchronizing
    }

    /*
    * Private Methods
    */

    private fun setFragment() {
        // Looks for a screen in three places, in this order: intent extras, then a stored active
        // form ID, then the overview as the default. Extras whose type is neither OVERVIEW nor
        // APPS leave fragmentLocation null, so the next resume runs this again.
        val args = intent.extras
        if (args != null) {
            typeFragment = args.getString(EXTRA_FRAGMENT_TYPE)
            if (typeFragment == OVERVIEW) {
                bottomNavigationView.selectedItemId = R.id.overview
                val overviewFragment = OverviewFragment()
                setupFragment(overviewFragment, getString(R.string.overview))
                onOffCollapsingSelected()
                fragmentLocation = OVERVIEW
            }else if (typeFragment == APPS){
                bottomNavigationView.selectedItemId = R.id.apps
                updateFormPicker()
                fragmentLocation = APPS
            }
        } else if (UserSettings.getActiveFormID(this@OverviewRootActivity) > -1) {
            bottomNavigationView.selectedItemId = R.id.apps
            updateFormPicker()
            onFormSelected(UserSettings.getActiveFormID(this@OverviewRootActivity))
        } else {
            onOffCollapsingSelected()
            val overviewFragment = OverviewFragment()
            setupFragment(overviewFragment, getString(R.string.overview))
            fragmentLocation = OVERVIEW
        }
    }

    private fun setBottomNavigationView() {
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Clearing formPickerFragment stops sync callbacks from flagging a picker that is being
        // replaced. Leaving settings restores the loader state, because loadProfile hid the sync
        // animation there.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            formPickerFragment = null
            if(fragmentLocation != null && item.itemId != R.id.settings && fragmentLocation == SETTINGS){
                showAnimationSync()
            }
            when (item.itemId) {
                R.id.apps -> {
                    isPause = false
                    updateFormPicker()
                    fragmentLocation = APPS
                }
                R.id.overview -> {
                    onOffCollapsingSelected()
                    val overviewFragment = OverviewFragment()
                    setupFragment(overviewFragment, getString(R.string.overview))
                    fragmentLocation = OVERVIEW
                }
                R.id.settings -> {
                    isPause = false
                    fragmentLocation = SETTINGS
                    this@OverviewRootActivity.setupFragmentSettings()
                }
            }
            // Returning true marks the tapped item as selected.
            true
        }
    }

    private fun loadProfile() {
        val animationSync = findViewById<LottieAnimationView?>(R.id.animation_sync)
        // In settings the sync animation gives way to the profile image, and tapping the image
        // starts the password check.
        animationSync?.visibility = View.GONE
        profileImageView?.setOnClickListener {
            openProfile()
        }

        if (profileImageView != null) {
            // Loads the active account's small image, showing a person icon until it arrives and
            // rounding it once loaded.
            Picasso.get()
                .load(Account.getActiveAccount(this@OverviewRootActivity).imageSmallPath)
                .placeholder(R.drawable.ic_person)
                .transform(RoundedTransformation())
                .into(profileImageView)
        }
    }

    private fun setupFragmentSettings() {
        // The SETTINGS tag lets this find the fragment already in the container, so a visible
        // settings screen is not rebuilt on every resume.
        val fragmentSetting = supportFragmentManager.findFragmentByTag(SETTINGS) as SettingsFragment?
        if (fragmentSetting == null || !fragmentSetting.isVisible) {
            //Title and visibility elements
            onCollapsingSelected()
            collapsingToolbar?.title = getString(R.string.menu_item_title_settings)
            appbarDashboard?.setExpanded(true, true)
            nameItem = getString(R.string.menu_item_title_settings)
            loadProfile()

            val activeAccount = Account.getActiveAccount(this@OverviewRootActivity)
            // Passes the sync status LiveData so the settings screen can follow synchronization
            // itself.
            val fragmentSettings = SettingsFragment.getInstance(
                activeAccount, viewModel.syncServiceManager?.currentSyncServiceStatus
            )

            // Uses commit, which throws if the activity state was already saved, unlike
            // setupFragment, which allows state loss.
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.container_apps,
                    fragmentSettings,
                    SETTINGS
                )
                .commit()
        }
    }

    private fun showAnimationSync() {
        // Plays the loader while a sync is running and stops it otherwise; a null manager counts
        // as not syncing.
        if (viewModel.syncServiceManager?.isCurrentlySynchronizing() ?: false) {
            showLoader()
        }else{
            hideLoader()
        }
    }

    private fun setupFragment(fragment: Fragment, title: String) {
        //Title and visibility elements
        collapsingToolbar?.title = title
        // Every non-settings screen shows the sync animation and hides the profile image that
        // settings uses.
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.visibility = View.VISIBLE
        profileImageView?.visibility = View.GONE
        appbarDashboard?.setExpanded(true, true)

        nameItem = title

        // Allows state loss, so replacing the fragment from sync callbacks after state is saved
        // does not throw; such a change may not survive recreation.
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container_apps, fragment)
            .commitAllowingStateLoss()
    }

    private fun onSynchronizeDataOptionSelected() {
        // Synchronizes only the currently active account.
        viewModel.syncServiceManager?.synchronizeData(Account.getActiveAccount())
    }

    private fun updateFormPicker() {
        logDebugEvent("reloadForms()")
        // Keeps the new picker so sync callbacks can switch its synchronizing flag.
        formPickerFragment = FormPickerFragment()
        setupFragment(formPickerFragment!!,getString(R.string.app_list))
    }

    private fun setObserve(){
        // The loading dialog shown in confirmClickListener is dismissed first. On success the
        // profile editor opens; on failure a retry dialog appears whose confirm button calls
        // openProfile again.
        viewModel.authenticationResult.observe(this){ isAuth ->
            this.loadingDialog.dismiss()
            if(isAuth) {
                activityProfileLauncher.launch(
                    Intent(
                        this.baseContext,
                        ProfileEditorActivity::class.java
                    )
                )
            } else {
                //El password ingresado fue incorrecto, indicarlo con
                // un mensaje y dar la opcion de intentarlo de nuevo
                this.customAlertDialog?.show(
                    getString(R.string.invalid_credentials_title),
                    getString(R.string.invalid_credentials_text),
                    false,
                    DialogId.INVALID_CREDENTIALS_DIALOG_ID,
                    getString(R.string.try_againt),
                    getString(R.string.cancel))
            }
        }
    }

    override fun showSyncAnimation() {
        showLoader()
        findViewById<TextView>(R.id.empty_text).setText(R.string.synchronizing_forms_message)
        // Only a resumed picker is told about the sync, so one that is not yet resumed or already
        // stopped is skipped.
        formPickerFragment?.apply {
            if(isResumed) {
                setSynchronizing(true)
            }
        }
    }

    override fun hideSyncAnimation() {
        hideLoader()
        findViewById<TextView>(R.id.empty_text).setText(R.string.missing_forms_message)
        // Queries only the _id column of the active account's forms and closes the cursor through
        // use. At least one row hides the empty view; zero rows or a null cursor show it.
        findViewById<View>(R.id.empty_view).visibility = if (Form.getFormsCursor(Account.getActiveAccount(), Fulcrum.getDatabase(), arrayOf("_id"), null, false)?.use { it.count > 0 } == true) View.GONE else View.VISIBLE
        formPickerFragment?.apply {
            if(isResumed) {
                setSynchronizing(false)
            }
        }
    }

    override fun onSyncFinished() {
        val activeAccount = Account.getActiveAccount()

        val isVisible = this.isActivityVisible()
        // A sync that ends while the activity is hidden or no account is active is stored for
        // onResume instead of touching views.
        if (isVisible && activeAccount != null) {
            this.hideLoader()

            // reload the visible Forms or Overview just in case they've changed
            if (fragmentLocation == APPS && nestedScrollView?.visibility == View.VISIBLE) {
                updateFormPicker()
            } else if (fragmentLocation == OVERVIEW) {
                val fragmentOverview = OverviewFragment()
                setupFragment(fragmentOverview, getString(R.string.overview))
            }

            val intent = intent
            //Si se abre aplicación externa para crear registro se redirecciona a RecordEditor de la applicacion
            if (intent.hasExtra(EXTRA_ACTION)) {
                val dashboardIntent = Intent(this, RecordEditorActivity::class.java)
                dashboardIntent.putExtras(intent)
                startActivity(dashboardIntent)
                finish()
            }
        } else { // This activity is no longer visible, so add the result to be re-displayed
            viewModel.syncResultWhileAway = Pair(true, null)
        }
    }

    override fun onSyncFailedInvalidCredentials() {
        val account = Account.getActiveAccount()
        // Asks the user to re-enter the password for the active account.
        LaunchAppUtils.showPasswordConfirmationDialog(this, account)
    }

    override fun onSyncFailed(failMessage: String?) {
        val isVisible = this.isActivityVisible()

        // Failures are stored only while hidden; while the activity is visible this callback does
        // nothing further.
        if (!isVisible) { // This activity is no longer visible, so add the result to be re-displayed
            viewModel.syncResultWhileAway = Pair(false, failMessage)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Builds a form loader over the _id and name columns; the two callbacks below ignore its
        // results.
        return FormLoader(this, "_id", "name")
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    override fun onAccountChanged(selectedAccount: Account) {
        showAnimationSync()

        val lastDate = UserSettings.getLastRecordDownloadDates(this, selectedAccount)
        // A missing or empty list of download dates means records were never fetched for this
        // account, so a sync is started; with one or more dates nothing is synced here.
        if(lastDate == null || lastDate.size < 1){
            if(null != selectedAccount){
                viewModel.syncServiceManager?.synchronizeData(selectedAccount)
            }
        }

        // Every account change lands on the overview tab, whatever was shown before.
        onOffCollapsingSelected()
        val overviewFragment = OverviewFragment()
        setupFragment(overviewFragment, getString(R.string.overview))
        fragmentLocation = OVERVIEW
        bottomNavigationView.selectedItemId = R.id.overview
    }

    private fun onFormSelected(selectedFormID: Long) {
        val selectedForm = Form.getForm(selectedFormID)

        // set new selection
        UserSettings.setActiveFormID(this, selectedForm.getRowID())

        // launch dashboard
        val dashboardActivity = Intent(this, DashboardActivity::class.java)
        this.startActivity(dashboardActivity)
    }

    private fun onOffCollapsingSelected() {
        if(appbarDashboard != null){
            appbarDashboard?.setExpanded(true, true)
            val toolbarLayoutParams = collapsingToolbar?.layoutParams as AppBarLayout.LayoutParams
            // Clearing the scroll flags pins the toolbar so it no longer collapses while the
            // content scrolls.
            toolbarLayoutParams.scrollFlags = 0
            collapsingEnable = false
        }
    }

    private fun onCollapsingSelected() {
        // Applies only when a tab other than the overview is set and the activity has not been
        // paused since the last tab tap. Coming back to settings after onPause therefore keeps the
        // old flags until the user taps a tab.
        if (fragmentLocation != null && fragmentLocation != OVERVIEW && !isPause) {
            appbarDashboard?.setExpanded(true, true)
            val toolbarLayoutParams = collapsingToolbar?.layoutParams as AppBarLayout.LayoutParams
            // The toolbar scrolls away with the content but stops at its collapsed height.
            toolbarLayoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            collapsingEnable = true
        }
    }

    override fun confirmClickListener(dialogId: Int, password: String) {
        when(dialogId){
            // Shows the loading dialog, then authenticates the active account's email with the
            // typed password and client info; the result arrives through the observer in
            // setObserve.
            DialogId.CONFIRM_ACCESS_DIALOG_ID ->{
                this.loadingDialog.show()
                val clientInfo = ClientInfoUtils.getClientInfo(this)
                val userEmailAddress = Account.getActiveAccount(this).userEmailAddress
                viewModel.doAuthenticationUser(userEmailAddress, password, clientInfo)
            }
            DialogId.INVALID_CREDENTIALS_DIALOG_ID ->{
                // Retrying reopens the password dialog.
                openProfile()
            }
        }
    }

    private fun showLoader() {
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.playAnimation()
    }

    private fun hideLoader() {
        // Resets to the same still frame as onStart before cancelling, so a stopped loader looks
        // the same each time.
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.progress = PROGRESS_SIZE
        findViewById<LottieAnimationView?>(R.id.animation_sync)?.cancelAnimation()
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. The result of the profile editor is ignored.
     */
    private val activityProfileLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {}

    companion object {
        /**
         * EXTRA_FRAGMENT_TYPE serves both as an intent extra and as the saved-state key. The three
         * location values double as the settings fragment tag, and PROGRESS_SIZE is the Lottie
         * progress fraction used as the still frame.
         */
        const val EXTRA_ACTION = "DashboardActivity.EXTRA_ACTION"
        const val EXTRA_FRAGMENT_TYPE = "EXTRA_FRAGMENT_TYPE"
        private const val OVERVIEW = "Overview"
        private const val APPS = "Apps"
        private const val SETTINGS = "Settings"
        const val PROGRESS_SIZE = 0.25f
    }

}
