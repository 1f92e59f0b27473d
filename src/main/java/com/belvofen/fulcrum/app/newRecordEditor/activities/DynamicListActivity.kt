/*
 * Shows a checklist of form elements handed over through the companion fields and keeps a
 * "selected of total" count in the toolbar. The caller sets elements and
 * dynamicFormElementInterface before launching, because onCreate reads them to build one view per
 * visible element and registers this activity as each visible element's dispatcher. Every changed
 * or restored value recounts the elements that pass DynamicFormElement.validateElement, refreshes
 * the subtitle and forwards the element with its list index to the interface. Going back clears
 * both shared fields.
 */
package com.belvofen.fulcrum.app.newRecordEditor.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.hideKeyboard
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElementInterface
import com.belvofen.fulcrum.app.newRecordEditor.formElements.EventDispatcher
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ValueChangeEvent
import com.belvofen.fulcrum.databinding.ActivityChecklistBinding

class DynamicListActivity : AppCompatActivity(),
    EventDispatcher {

    private lateinit var binding: ActivityChecklistBinding

    /**
     * Total from the CHECK_TOTAL extra, kept as text; setToolbar assigns it before its first
     * setCountSubtitle call, which reads it.
     */
    private var totalCount = "";

    companion object {
        const val TITLE = "title"
        const val CHECK_COUNT = "check_count"
        const val CHECK_TOTAL = "check_total"
        /**
         * Shared static state read in onCreate; it must be assigned before the activity starts and
         * is emptied again on back.
         */
        var elements: List<FormElement> = emptyList()
        var dynamicFormElementInterface: DynamicFormElementInterface? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChecklistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * The toolbar navigation also ends here, so both ways out reset the shared fields and a later
     * launch starts empty unless the caller sets them again.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dynamicFormElementInterface = null
        elements = emptyList()
    }

    private fun init() {
        setToolbar()
        setChecklistDescription()
    }

    private fun setToolbar() {
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_left)
        supportActionBar?.title = ""
        // Missing extras fall back to an empty title and a count and total of "0".
        binding.titleTextView.text = intent.getStringExtra(TITLE) ?: ""
        totalCount = intent.getStringExtra(CHECK_TOTAL) ?: "0"
        setCountSubtitle(intent.getStringExtra(CHECK_COUNT) ?: "0")
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setCountSubtitle(count: String) {
        // With count "3" and total "5", the two placeholders of checklist_selected receive 3 and
        // 5.
        binding.countTextView.text = getString(R.string.checklist_selected, count, totalCount)
    }

    private fun setChecklistDescription() {
        val container = binding.checklistContainer
        // Hidden elements get neither a view nor this dispatcher, so they never send events here.
        elements.forEach { element ->
            if (!element.hidden) {
                element.eventDispatcher = this
                container.addView(element.getView(this))
            }
        }
    }

    override fun dispatch(event: ValueChangeEvent, formElement: FormElement) {
        when (event) {
            ValueChangeEvent.CleanFocus -> {
                currentFocus?.let {
                    it.clearFocus()
                    hideKeyboard(it)
                }
            }
            ValueChangeEvent.ValueChanged -> {
                // The count runs over all elements, hidden ones included; if 3 of 5 elements
                // validate, the subtitle shows 3 of the total.
                val total = elements.count { element ->
                    DynamicFormElement.validateElement(element)
                }
                setCountSubtitle(total.toString())
                // The index is taken from the full list, hidden elements included, and is -1 when
                // no key matches; it is passed on unchanged.
                val formIndex = elements.indexOfFirst { it.key == formElement.key }
                dynamicFormElementInterface?.updateValue(formElement, formIndex)
            }
            // A restored value is handled exactly like a changed one.
            ValueChangeEvent.ValueRestored -> {
                val total = elements.count { element ->
                    DynamicFormElement.validateElement(element)
                }
                setCountSubtitle(total.toString())
                val formIndex = elements.indexOfFirst { it.key == formElement.key }
                dynamicFormElementInterface?.updateValue(formElement, formIndex)
            }
            else -> {}
        }
    }
}
