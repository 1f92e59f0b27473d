/*
 * Runs the editor screen for issue records, which switches among create, view, read-only and edit
 * modes through the issueState held in the companion object. init sets up the toolbar, both
 * observers, location updates and the button listeners, then getElementsWithState asks the view
 * model to load elements for the current mode. Loaded results arrive through the uiState
 * collection and are drawn by setFormViews, while dataState events decide when the save button
 * shows. A save first checks required fields and shows a progress dialog, and the Saved state then
 * moves the screen into view mode for the stored record.
 */
package com.belvofen.fulcrum.app.newRecordEditor

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.hideKeyboard
import com.belvofen.fulcrum.app.newRecordEditor.activities.ResolveSectionFormActivity
import com.belvofen.fulcrum.app.newRecordEditor.activities.ResolveSectionFormInterface
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.IssueFormElementsAndValueLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.IssueFormModel
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.OnSaveFormForIssue
import com.belvofen.fulcrum.app.newRecordEditor.utils.ProgressAlertDialog
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.CustomAlertDialogListener
import com.belvofen.fulcrum.app.util.DialogId
import com.belvofen.fulcrum.databinding.ActivityIssueRecordEditorBinding
import com.belvofen.fulcrum.newRecordEditor.viewModels.IssueRecordEditorViewModel
import com.belvofen.fulcrum.util.PermissionsUtils
import kotlinx.coroutines.flow.collect

class IssueRecordEditorActivity : LocationListenerActivity(), ResolveSectionFormInterface {

    companion object {
        const val TITLE = "title"
        const val RECORD_ID = "recordId"
        const val FORM_ID = "formId"
        const val EMPTY = ""
        /**
         * Because it lives in the companion object, this mode is shared by every instance of the
         * activity and onCreate never resets it, so whatever the launcher or the goTo methods last
         * set is the mode used.
         */
        var issueState = IssueState.Create
    }

    // Set once the user confirmed discarding changes, so the next back press leaves
    private var onBack = false
    /**
     * Stays null until onCreateOptionsMenu runs, so the uiState handlers reach it with ?. and do
     * nothing if the menu is not inflated yet.
     */
    var editItem: MenuItem? = null
    private var progressAlertDialog: ProgressAlertDialog? = null
    private var isEditable: Boolean? = true
    private lateinit var binding: ActivityIssueRecordEditorBinding

    /**
     * The loader and the save handler are built from the same records and attachment repositories
     * in the app container, so both read and write the same stores.
     */
    private val viewModel: IssueRecordEditorViewModel by viewModels {
        val recordsRepository = (application as Fulcrum).appContainer.recordsRepository
        val attachmentRepository = (application as Fulcrum).appContainer.attachmentsInCacheTryGetFromPersisted
        val membershipRepository = (application as Fulcrum).appContainer.memberShipRepository
        IssueRecordEditorViewModelFactory(
            IssueFormElementsAndValueLoader(recordsRepository, attachmentRepository),
            OnSaveFormForIssue(recordsRepository, attachmentRepository, membershipRepository)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityIssueRecordEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_issue_record_editor, menu)
        editItem = menu.findItem(R.id.menu_item_edit)
        // Editing is offered only in View mode, and ReadOnly keeps the item hidden.
        editItem?.isVisible = issueState == IssueState.View
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_item_edit -> {
                goToEditIssueActivity()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Location updates stop on every back press, even when the discard dialog then keeps the user
     * on the screen.
     */
    override fun onBackPressed() {
        stopLocationUpdates()
        if ((viewModel.isDataChanged() && !onBack)) {
            val alertDialog = CustomAlertDialog(this, object : CustomAlertDialogListener {
                override fun confirmClickListener(dialogId: Int, password: String) {
                    // Confirming sets the flag and re-enters onBackPressed, which now skips the
                    // dialog and takes the else branch.
                    onBack = true
                    onBackPressed()
                }
            })
            val title = this.getString(R.string.record_unsaved_changes_title)
            val message = this.getString(R.string.discard_changes_message)
            val strPositive = this.getString(R.string.discard)
            val strCancel = this.getString(R.string.cancel)
            alertDialog.show(title, message, false, DialogId.DISCARD_CHANGES, strPositive, strCancel)
        } else {
            // Back from Edit mode does not finish the activity. It reloads the same record in view
            // mode, using -1 when no RECORD_ID extra is present.
            if (issueState == IssueState.Edit) {
                goToIssueView(intent.getLongExtra(RECORD_ID, -1L))
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun init() {
        setToolbar()
        viewModelUIObserver()
        viewModelDataObserver()
        // Location updates start only when the permission check returns true.
        if (PermissionsUtils.checkPermissionsAndRequest(this, 64)) {
            startLocationUpdates()
        }
        getElementsWithState()

        // The save card inside saveContainer is nullable in the binding, which means the view is
        // missing from some layout configurations, so these listeners may not be attached.
        binding.saveContainer.saveCardView?.setOnClickListener { saveRecord() }
        binding.saveContainer.resolveCardView?.setOnClickListener { resolveIssue() }
        binding.saveCardView.setOnClickListener { saveRecord() }

    }

    /**
     * The save container is hidden and the dividers are reset before every load, so an earlier
     * mode's layout does not linger. Editable modes get a grey background and viewing modes get
     * white.
     */
    private fun getElementsWithState() {
        val colorGrey = ContextCompat.getColor(this, R.color.grey_color_background)
        binding.saveContainer.visibility = View.GONE
        binding.fieldContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val recordId = intent.getLongExtra(RECORD_ID, -1L)
        when (issueState) {
            IssueState.Create -> {
                viewModel.getFormElementsAndValues(intent.getLongExtra(FORM_ID, -1L), getLastLocation())
                setColorBackground(colorGrey)
            }
            IssueState.View, IssueState.ReadOnly -> {
                // This is the only load call that receives the activity itself and the current
                // mode.
                viewModel.getFormElementsAndValuesToView(recordId, false, issueState, this)
                setColorBackground(Color.WHITE)
            }
            IssueState.Edit -> {
                viewModel.getFormElementsAndValuesToEdit(recordId)
                setColorBackground(colorGrey)
            }
            else -> Unit
        }
    }

    /**
     * An unresolved issue keeps the container visible with only the resolve button. A resolved or
     * read-only issue hides the container entirely.
     */
    fun setupUIViewIssue(isResolved: Boolean) {
        binding.fieldContainer.showDividers = LinearLayout.SHOW_DIVIDER_NONE
        checkSaveButtonVisibility()
        if (!isResolved) {
            binding.saveContainer.visibility = View.VISIBLE
            binding.saveContainer.saveCardView?.visibility = View.GONE
        } else {
            binding.saveContainer.visibility = View.GONE
        }
    }

    /**
     * Returns true only when requiredInfo is null or empty. Otherwise it shows an OK-only dialog
     * listing the missing fields, with dialog id 4 and empty cancel text, and returns false.
     */
    private fun allRequiredValuesAreSaved(titleDialog: String): Boolean {
        val fields = viewModel.requiredInfo()
        if (!fields.isNullOrEmpty()) {
            val customAlert = CustomAlertDialog(this, null)
            val str = getRequiredValues(fields)
            val strPositive = this.getString(R.string.okay)
            customAlert.show(titleDialog, str, false, 4, strPositive, EMPTY)
        } else {
            return true
        }
        return false
    }

    private fun saveRecord() {
        val unable_save = getString(R.string.unable_save)
        if (allRequiredValuesAreSaved(unable_save)) {
            viewModel.saveFormElementsAndValues(getLastLocation())
            val savingIssueString = getString(R.string.saving_issue)
            progressAlertDialog = ProgressAlertDialog(this, savingIssueString)
            // The dialog stays open until goToIssueView dismisses it after the Saved state
            // arrives.
            progressAlertDialog?.show()
        }
    }

    private fun resolveIssue() {
        val unable_resolve = getString(R.string.unable_resolve)
        if (allRequiredValuesAreSaved(unable_resolve)) {
                // The resolve form is opened only from the Loaded or LoadedView states, because
                // getIssueFormModel yields null for every other state.
                if (viewModel.uiState.value is IssueRecordEditorViewModel.UiState.Loaded ||
                    viewModel.uiState.value is IssueRecordEditorViewModel.UiState.LoadedView
                ) {

                    val issueFormModel = getIssueFormModel()
                    issueFormModel?.let { model ->
                        val intent = Intent(this, ResolveSectionFormActivity::class.java)
                        intent.putExtra(TITLE, model.resolveSection?.label ?: EMPTY)
                        // The elements and the listener are handed over through static fields on
                        // the target activity, not through the intent.
                        ResolveSectionFormActivity.elements = model.resolveForm
                        ResolveSectionFormActivity.listener = this
                        startActivity(intent)
                    }
            }
        }
    }

    /**
     * The LoadedEdit result is a plain element list without a resolve form, so that state, like
     * Initial and Saved, returns null here.
     */
    private fun getIssueFormModel(): IssueFormModel? {
        return when (viewModel.uiState.value) {
            is IssueRecordEditorViewModel.UiState.Loaded -> {
                (viewModel.uiState.value as IssueRecordEditorViewModel.UiState.Loaded).result
            }
            is IssueRecordEditorViewModel.UiState.LoadedView -> {
                (viewModel.uiState.value as IssueRecordEditorViewModel.UiState.LoadedView).result
            }
            else ->  null
        }
    }

    private fun goToEditIssueActivity() {
        issueState = IssueState.Edit
        getElementsWithState()
    }

    private fun goToViewIssueActivity() {
        issueState = IssueState.View
        getElementsWithState()
    }

    /**
     * Expects a non-empty list, since first() throws on empty input. Its one caller only passes a
     * non-empty one. For example, ["Title", "Due"] becomes "Title" and "Due" with each name
     * quoted, joined by the localized "and", and set into the many-values message.
     */
    private fun getRequiredValues(fields: List<String>): String {
        var str = "\"${fields.first()}\""
        if (fields.size > 1) {
            for (i in 1 until fields.size) {
                str += " ${getString(R.string.and)} \"${fields[i]}\""
            }
            return String.format(getString(R.string.unable_save_body_many_values), str)
        } else {
            return String.format(getString(R.string.unable_save_body_one_value), str)
        }
    }

    private fun viewModelDataObserver() {
        viewModel.dataState.observe(this) { uiState ->
            when (uiState) {
                is IssueRecordEditorViewModel.DataState.CleanFocus -> cleanFocusAndHideKeyboard()
                is IssueRecordEditorViewModel.DataState.Changed, is IssueRecordEditorViewModel.DataState.Reverted -> {
                    // Each edit or revert re-checks whether there are unsaved changes, so the save
                    // button appears and disappears as the user types.
                    checkSaveButtonVisibility()
                }
            }
        }
    }

    /**
     * Create mode toggles the whole saveContainer, while Edit mode toggles the separate
     * saveCardView.
     */
    private fun checkSaveButtonVisibility() {
        when (issueState) {
            IssueState.Create -> {
                binding.saveContainer.visibility = if (viewModel.isDataChanged()) View.VISIBLE else View.GONE
            }
            IssueState.View, IssueState.ReadOnly -> {
                binding.saveCardView.visibility = View.GONE
            }
            IssueState.Edit -> {
                binding.saveCardView.visibility = if (viewModel.isDataChanged()) View.VISIBLE else View.GONE
                // Any data change in Edit mode clears the discard confirmation, so the next back
                // press prompts again.
                onBack = false
            }
            else -> Unit
        }
    }

    private fun cleanFocusAndHideKeyboard() {
        this.currentFocus?.let { currentFocusView ->
            currentFocusView.clearFocus()
            currentFocusView.hideKeyboard()
        }
    }

    private fun viewModelUIObserver() {
        // Collection runs only while the activity is resumed, so state changes made while it is
        // paused are handled on return.
        lifecycleScope.launchWhenResumed {
            viewModel.uiState.collect { uiState ->
                when (uiState) {
                    is IssueRecordEditorViewModel.UiState.Initial -> print(EMPTY)
                    is IssueRecordEditorViewModel.UiState.Loaded -> {
                        setFormViews(uiState.result.issueForm)
                    }
                    is IssueRecordEditorViewModel.UiState.Saved -> {
                        // After a save the screen stays open and switches to view mode for the
                        // saved record id.
                        goToIssueView(uiState.recordID)
                    }
                    is IssueRecordEditorViewModel.UiState.LoadedEdit -> {
                        editItem?.isVisible = false
                        setFormViews(uiState.result)
                    }
                    is IssueRecordEditorViewModel.UiState.LoadedView -> {
                        setFormViews(uiState.result.issueForm)
                        // A read-only mode is treated like a resolved issue, which hides the save
                        // and resolve buttons.
                        setupUIViewIssue(uiState.isResolved || issueState.isReadOnly())
                    }
                }
            }
        }
    }

    /**
     * Every load clears the container first, so a re-render replaces the old views. Hidden
     * elements are skipped, and the rest are added in list order.
     */
    fun setFormViews(elements: List<FormElement>) {
        binding.fieldContainer.removeAllViews()
        elements.forEach { formElement ->
            if (!formElement.hidden) {
                formElement.getView(this).let{ formElementView ->
                    binding.fieldContainer.addView(formElementView)
                }
            }
        }
    }

    private fun setColorBackground(color: Int?) {
        // A null color falls back to white.
        binding.containerIssue.setBackgroundColor(color ?: Color.WHITE)
    }

    private fun setToolbar() {
        setSupportActionBar(binding.toolbar)
        binding.toolbar.setNavigationIcon(R.drawable.ic_close)
        binding.toolbar.navigationIcon?.setTint(ContextCompat.getColor(this, R.color.color_tab_bar_unselected))
        supportActionBar?.title = intent.getStringExtra(TITLE) ?: EMPTY
        // The close icon goes through onBackPressed, so it gets the same discard check and
        // Edit-to-view handling as the back button.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    fun goToIssueView(recordID: Long) {
        // Writing the id back into the intent lets later back presses and reloads find the record,
        // including one just created.
        intent.putExtra(RECORD_ID, recordID)
        progressAlertDialog?.dismiss()
        binding.saveContainer.saveCardView?.visibility = View.GONE
        editItem?.isVisible = true
        isEditable = false
        goToViewIssueActivity()
    }

    /**
     * This is the callback from the resolve form. It runs the normal save path, including the
     * required-field check.
     */
    override fun resolve() {
        saveRecord()
    }
}

/**
 * isRead is true for both viewing modes, while isReadOnly matches only ReadOnly and is what
 * LoadedView uses to hide the buttons.
 */
fun IssueState.isRead() = this == IssueState.View || this == IssueState.ReadOnly
fun IssueState.isReadOnly() = this == IssueState.ReadOnly
