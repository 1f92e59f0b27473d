/*
 * Lets the user resolve a section. On open it shows the companion elements, sets each
 * StatusFormElement to "Resolved" and records which element keys change. Tapping the resolve card
 * notifies listener and leaves with the status kept. Pressing back with pending changes opens a
 * discard dialog; confirming resets every element and leaves. Leaving any other way sets the
 * status back to "Needs resolution". Location updates start when the permission check passes and
 * stop on exit.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.LocationListenerActivity
import com.belvofen.fulcrum.app.hideKeyboard
import com.belvofen.fulcrum.app.newRecordEditor.formElements.EventDispatcher
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ValueChangeEvent
import com.belvofen.fulcrum.app.util.CustomAlertDialog
import com.belvofen.fulcrum.app.util.CustomAlertDialogListener
import com.belvofen.fulcrum.app.util.DialogId
import com.belvofen.fulcrum.databinding.ActivityResolveSectionFormBinding
import com.belvofen.fulcrum.util.PermissionsUtils

class ResolveSectionFormActivity : LocationListenerActivity(), EventDispatcher {

    private lateinit var binding: ActivityResolveSectionFormBinding
    /**
     * Keys of elements whose values currently differ: added once on ValueChanged and dropped on
     * ValueRestored, so the list never holds duplicates.
     */
    private var valuesChanged: ArrayList<String> = ArrayList()
    /**
     * Set by the resolve card and by a confirmed discard so the next onBackPressed skips both the
     * dialog and the status revert.
     */
    private var onBack = false
    /**
     * Key of the last StatusFormElement seen, used to tell a status-only change from other edits.
     */
    private var statusKey: String = ""

    companion object {
            const val TITLE = "title"
        var listener: ResolveSectionFormInterface? = null
        var elements: List<FormElement> = emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResolveSectionFormBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun init() {
        setToolbar()
        setStatusElement(true)
        setFormViews()
        // Location updates start only when the check returns true.
        if (PermissionsUtils.checkPermissionsAndRequest(this, 64)) startLocationUpdates()
    }

    override fun onBackPressed() {
        // With unsaved changes and no bypass, only the dialog is shown and the screen stays open.
        if (valuesChanged.isNotEmpty() && !onBack) {
            CustomAlertDialog(this, object : CustomAlertDialogListener {
                override fun confirmClickListener(dialogId: Int, password: String) {
                    // Only the confirm button is handled; cancel keeps the screen and its changes.
                    resetValues()
                }
            }).show(getString(R.string.record_unsaved_changes_title), getDialogueMessage(), false, DialogId.DISCARD_CHANGES, getString(R.string.discard), getString(R.string.cancel))
        } else {
            stopLocationUpdates()
            // The section was neither resolved nor discarded, so the status written in init is
            // reverted.
            if (!onBack) {
                setStatusElement(false)
            }
            listener = null
            super.onBackPressed()
        }
    }

    private fun getDialogueMessage(): String {
        // With valuesChanged = [statusKey] the status-specific message is used; with [statusKey,
        // another key] the general one is.
        return if (valuesChanged.size == 1 && valuesChanged.contains(statusKey)) {
            getString(R.string.discard_status_change_message)
        } else {
            getString(R.string.discard_changes_message)
        }
    }

    /**
     * Every element is reset, hidden ones included, before leaving with the dialog bypassed.
     */
    private fun resetValues() {
        elements.forEach { element ->
            element.resetValue()
        }
        onBack = true
        onBackPressed()
    }

    /**
     * true also registers this dispatcher and records the status key; false only writes the value.
     */
    private fun setStatusElement(resolved: Boolean) {
        elements.forEach { element ->
            when (element) {
                is StatusFormElement -> {
                    if (resolved) {
                        element.eventDispatcher = this
                        statusKey = element.key
                        element.value = "Resolved"
                    } else {
                        element.value = "Needs resolution"
                    }
                }
                else -> {}
            }
        }
    }

    private fun setToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_close)
        val closeIcon = toolbar.navigationIcon
        closeIcon?.setTint(ContextCompat.getColor(this, R.color.color_tab_bar_unselected))
        // listener is called before leaving, since onBackPressed sets it to null.
        binding.resolveCardView.setOnClickListener {
            listener?.resolve()
            onBack = true
            onBackPressed()
        }
        supportActionBar?.title = intent.getStringExtra(TITLE) ?: ""
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setFormViews() {
        val container = binding.fieldContainer
        elements.forEach { element ->
            if (!element.hidden) {
                element.eventDispatcher = this
                container.addView(element.getView(this))
            }
        }
    }

    private fun onChangedValue(key: String) {
        if (valuesChanged.contains(key)) return
        valuesChanged.add(key)
    }

    private fun onRestoredValue(key: String) {
        // Removing a key that was never added changes nothing.
        if (valuesChanged.contains(key)) valuesChanged.remove(key)
    }

    override fun dispatch(event: ValueChangeEvent, formElement: FormElement) {
        when (event) {
            ValueChangeEvent.ValueChanged -> onChangedValue(formElement.key)
            ValueChangeEvent.ValueRestored -> onRestoredValue(formElement.key)
            ValueChangeEvent.CleanFocus -> {
                currentFocus?.let {
                    it.clearFocus()
                    hideKeyboard(it)
                }
            }
            else -> {}
        }
    }

}
