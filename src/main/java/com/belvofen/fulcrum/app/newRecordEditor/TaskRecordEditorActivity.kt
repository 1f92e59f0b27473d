/*
 * Runs the task record editor screen. It builds a TaskRecordEditorViewModel from repositories in
 * the application container and asks it to load the form for the record id in the intent. It then
 * renders each loaded, non-hidden form element into the field container. The view model's uiState
 * flow drives form rendering, and its dataState live data toggles the save menu item and clears
 * keyboard focus. Back navigation, from the toolbar or the system, passes through a
 * discard-changes check.
 */
package com.belvofen.fulcrum.app.newRecordEditor

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.hideKeyboard
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.FormElementsAndValueLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.OnSaveFormForTask
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.CustomAlertDialogListener
import com.belvofen.fulcrum.app.util.DialogId
import com.belvofen.fulcrum.databinding.ActivityTaskRecordEditorBinding
import com.belvofen.fulcrum.newRecordEditor.viewModels.TaskRecordEditorViewModel
import com.belvofen.fulcrum.util.PermissionsUtils

import kotlinx.coroutines.flow.collect

class TaskRecordEditorActivity : LocationListenerActivity() {

    private lateinit var binding: ActivityTaskRecordEditorBinding

    companion object {
        const val RECORD_ID = "recordId"
        const val TITLE = "title"
        /**
         * Read by the view model factory below; because it lives in the companion object, a value
         * set by one launch stays until a later launch overwrites it.
         */
        var HIDE_LINKED_ISSUE = false
    }

    /*** View Models ***/
    private val viewModel: TaskRecordEditorViewModel by viewModels {
        // This lambda runs only on the first access of viewModel, so the loader receives whatever
        // HIDE_LINKED_ISSUE holds at that moment.
        val recordsRepository = (application as Fulcrum).appContainer.recordsRepository
        val memberShipRepository = (application as Fulcrum).appContainer.memberShipRepository
        val attachmentsInCacheTryGetFromPersisted = (application as Fulcrum).appContainer.attachmentsInCacheTryGetFromPersisted
        val tasksRepository = (application as Fulcrum).appContainer.tasksRepository
        TaskRecordEditorViewModelFactory(
            FormElementsAndValueLoader(recordsRepository, memberShipRepository, attachmentsInCacheTryGetFromPersisted, tasksRepository, HIDE_LINKED_ISSUE),
            OnSaveFormForTask(recordsRepository, attachmentsInCacheTryGetFromPersisted)
        )
    }

    /*** Android lifecycle functions ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTaskRecordEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        setToolbar()
        viewModelUIObserver()
        // Location updates start only when this check returns true; 64 is the request code handed
        // to the helper.
        if (PermissionsUtils.checkPermissionsAndRequest(this, 64)) {
            startLocationUpdates()
        }
        // Must stay before the first use of viewModel just below, since that use creates the view
        // model and its loader reads this flag; the observer launched above touches viewModel only
        // once the activity is resumed.
        HIDE_LINKED_ISSUE = intent.getBooleanExtra("HIDE_LINKED_ISSUE", false)
        // A missing extra gives -1, which is passed to the loader unchanged.
        val recordId = intent.getLongExtra(RECORD_ID, -1)
        viewModel.getFormElementsAndValues(recordId)
    }

    /*** Menu options ***/
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.fragment_record_editor, menu)
        val item = menu.findItem(R.id.menu_item_save_changes)
        // Stays hidden until the data observer sees the view model report a change.
        item.isVisible = false
        viewModelDataObserver(item)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled = when (item.itemId) {
            R.id.menu_item_save_changes -> {
                saveRecord()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return handled
    }

    /**
     * Set once the user confirms discarding, so the re-entrant call below skips the dialog and
     * finishes normally.
     */
    private var onBack = false
    override fun onBackPressed() {
        stopLocationUpdates()
        if (viewModel.isDataChanged() && onBack.not()) {
            val dialog = CustomAlertDialog(this, object :
                CustomAlertDialogListener {
                override fun confirmClickListener(dialogId: Int, password: String) {
                    onBack = true
                    viewModel.discardChanges()
                    // Re-enters this method after discarding; with onBack now true, the else
                    // branch runs the default back handling.
                    onBackPressed()
                }
            })
            val title = getString(R.string.record_unsaved_changes_title)
            val message = getString(R.string.task_not_saved)
            val ok = getString(R.string.discard)
            val cancel = getString(R.string.cancel)
            dialog.show(title, message, false, DialogId.DISCARD_CHANGES, ok, cancel)
        } else {
            super.onBackPressed()
        }
    }

    private fun setToolbar() {
        binding.toolbar.apply {
            setSupportActionBar(this)
            setNavigationIcon(R.drawable.ic_back_left)

            supportActionBar?.apply {
                val title = intent.getStringExtra(TITLE)
                // A missing title extra shows an empty title.
                setTitle(title ?: "")
            }

            // Routing the toolbar arrow through onBackPressed applies the unsaved-changes check to
            // it too.
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }

    /*** ViewModel functions ***/
    private fun saveRecord() {
        // Saves with the last known location, then leaves through onBackPressed, which still shows
        // the discard dialog if the view model reports changes afterwards.
        viewModel.saveFormElementsAndValues(getLastLocation())
        onBackPressed()
    }

    /*** UI observation & Data observation functions ***/
    internal fun setFormViews(elements: List<FormElement>) {
        binding.fieldContainer.apply {
            // Each Loaded state rebuilds the whole list, so views from an earlier load are dropped
            // first; hidden elements get no view at all.
            removeAllViews()
            elements.forEach {
                if (!it.hidden)
                    addView(it.getView(this@TaskRecordEditorActivity))
            }
        }
    }

    private fun viewModelUIObserver() {
        // Collection runs only while the activity is resumed and suspends otherwise, so form views
        // are not rebuilt in the background.
        lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect { uiState ->
                when (uiState) {
                    is TaskRecordEditorViewModel.UiState.Initial -> {
                        // Nothing is shown until the loader delivers a Loaded state.
                        System.out.print("")
                    }
                    is TaskRecordEditorViewModel.UiState.Loaded -> {
                        setFormViews(uiState.result)
                    }
                }
            }
        }
    }

    private fun viewModelDataObserver(saveItem: MenuItem) {
        viewModel.dataState.observe(this) { dataState ->
            when (dataState) {
                is TaskRecordEditorViewModel.DataState.CleanFocus -> {
                    cleanFocusAndHideKeyboard()
                }
                is TaskRecordEditorViewModel.DataState.Changed -> {
                    // Changed and Reverted both recompute visibility from isDataChanged, so
                    // reverting the last edit hides the save item again.
                    saveItem.isVisible = viewModel.isDataChanged()
                }
                is TaskRecordEditorViewModel.DataState.Reverted -> {
                    saveItem.isVisible = viewModel.isDataChanged()
                }
            }
        }
    }

    private fun cleanFocusAndHideKeyboard() {
        // currentFocus is null when no view has focus, and then the keyboard is left alone.
        val view = currentFocus
        view?.clearFocus()
        view?.let {
            hideKeyboard(it)
        }
    }
}
