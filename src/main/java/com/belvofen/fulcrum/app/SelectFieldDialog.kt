/*
 * Lists the filterable fields of one form in a searchable single-choice picker and passes the
 * chosen field on. onCreate reads the form id argument and flattens the form's elements into two
 * parallel lists, labels in fields and keys in fieldKeys. A search query fills filteredFields and
 * filteredKeys in step, and the adapter methods read the filtered pair when it is non-empty, else
 * the full pair. On a click the dialog either hands the form id, key and label to the listener or
 * opens a CustomFilterDialog, depending on the fragment beneath it. setOnFieldSelectedListener
 * must be called before a click reaches the listener branch, since the listener is lateinit.
 */
package com.belvofen.fulcrum.app

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ListView
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

/**
 * Bundle key that keeps the selected label across recreation, written in onSaveInstanceState and
 * read in onCreate.
 */
const val STATE_SELECTED_FIELD = "fulcrum:state:selected:field"

class SelectFieldDialog : ChoicePickerDialog() {

    private var elements: ArrayList<Element> = arrayListOf()

    /**
     * fields and fieldKeys always grow together, so index i in one matches index i in the other.
     */
    private var fields: MutableList<String> = mutableListOf()
    private var fieldKeys: MutableList<String> = mutableListOf()
    /**
     * Filled only while a non-blank query has matches, and kept parallel like fields and
     * fieldKeys.
     */
    private var filteredFields: MutableList<String> = mutableListOf()
    private var filteredKeys: MutableList<String> = mutableListOf()
    private lateinit var listener: OnFieldSelectedListener
    private var selectedField: String = ""
    /**
     * Stays -1 when no form id argument was given, and then no fields are loaded.
     */
    private var formId = -1L
    private lateinit var selectedKey: String

    companion object {
        const val ARG_FORM_ID = "SelectFieldDialog.ARG_FORM_ID"

        const val TAG_CUSTOM_FILTER_DIALOG = "CustomFilterDialog"

        fun getInstance(formId: Long): SelectFieldDialog = SelectFieldDialog().apply {
            arguments = Bundle().apply {
                putLong(ARG_FORM_ID, formId)
            }
        }
    }

    @Override
    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)

        selectedField = if (savedState != null) savedState.getString(STATE_SELECTED_FIELD).toString() else String()

        setTitle("Select Field")
        choiceMode = ListView.CHOICE_MODE_SINGLE
        setSearchEnabled(true)
        setNegativeButtonText(getString(R.string.cancel))

        fields = mutableListOf()
        fieldKeys = mutableListOf()
        filteredFields = mutableListOf()
        filteredKeys = mutableListOf()

        arguments?.let {
            formId = it.getLong(ARG_FORM_ID, -1L)

            // A negative id skips loading, leaving every list empty, so isEmpty reports true.
            if (formId >= 0) {
                val form = Form.getForm(formId)
                loadFilterableFields(form)
            }
        }
    }

    @Override
    override fun onViewCreated(view: View, savedState: Bundle?) {
        super.onViewCreated(view, savedState)

        val listView = listView

        // Matches by label against the full list, not the filtered one. In single-choice mode each
        // check clears the previous one, so with labels Name, Notes, Name and "Name" selected,
        // only index 2 ends up checked.
        if (selectedField.length > 0) {
            fields.forEachIndexed { index, field ->
                if (field == selectedField) {
                    listView.setItemChecked(index, true)
                }
            }
        }
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString(STATE_SELECTED_FIELD, selectedField)
    }

    fun setSelectedField(field: String) {
        selectedField = field
    }

    /**
     * A query that matches nothing also leaves filteredFields empty, so the full list shows again
     * rather than an empty one.
     */
    private fun getDisplayItems(): List<String> = if (filteredFields.isNotEmpty()) filteredFields else fields

    @Override
    override fun getItem(position: Int): String = getDisplayItems()[position]

    @Override
    override fun getCount(): Int = getDisplayItems().size

    @Override
    override fun isEmpty(): Boolean = getDisplayItems().isEmpty()

    fun setOnFieldSelectedListener(selectedListener: OnFieldSelectedListener) {
        this.listener = selectedListener
    }

    override fun onNegativeButtonClicked() {
        super.onNegativeButtonClicked()

        dismissAllowingStateLoss()
        dismiss()
    }

    override fun onSearchQueryDidChange(query: String) {
        // Leading and trailing spaces are dropped and case is ignored, so "  NA " becomes "na" and
        // matches both "Name" and "Final". A blank query leaves the filter lists empty and
        // restores the full list.
        val q = query.trim().lowercase(Locale.getDefault())

        filteredFields.clear()
        filteredKeys.clear()

        if (!TextUtils.isEmpty(q)) {
            fields.forEachIndexed { index, it ->
                if (it.lowercase(Locale.getDefault()).contains(q.lowercase(Locale.getDefault()))) {
                    filteredFields.add(it)
                    filteredKeys.add(fieldKeys[index])
                }
            }
        }

        notifyDataSetChanged()
    }

    override fun onChoiceItemClicked(listView: ListView, position: Int, selected: Boolean): Boolean {

        dismissAllowingStateLoss()

        // Label and key are read by the same position, before any further query can change the
        // filtered lists.
        selectedField = getItem(position)
        selectedKey = getSelectedKey(position)

        if (isAdded) {
            val fragments = parentFragmentManager.fragments

            // The fragment below this dialog tells whether it was opened from a custom filter dialog
            val fromCustomDialog = fragments[fragments.size - 2] is CustomFilterDialog

            if (fromCustomDialog) {
                listener.onFieldSelected(formId, selectedKey, selectedField)
            } else {
                val fm = requireActivity().supportFragmentManager
                val ft = fm.beginTransaction()
                val dialog = CustomFilterDialog.getInstance(formId, selectedField, selectedKey)
                dialog.showsDialog = false
                dialog.show(fm, TAG_CUSTOM_FILTER_DIALOG)
                ft.commitAllowingStateLoss()
            }
        } else {
            return false
        }

        return true
    }

    /**
     * The form's top-level elements are kept in elements, while only the flattened labels and keys
     * feed the adapter.
     */
    private fun loadFilterableFields(loadedForm: Form) {
        elements = loadedForm.getElements()
        loadFilterableElements(elements)
        notifyDataSetChanged()
    }

    private fun loadFilterableElements(formElements: ArrayList<Element>) {
        formElements.forEach {
            // A section must itself be filterable before its children are visited, and each child
            // is then checked on its own.
            if (it.isFilterable) addFieldFromElement(it)
        }
    }

    private fun addFieldFromElement(element: Element) {

        // Sections are never listed themselves. Their children are added in order through the same
        // filterable check, so nested fields appear flat in the list.
        if (element is SectionElement) {
            loadFilterableElements(element.getElements())
        } else {
            fields.add(element.label)
            fieldKeys.add(element.key)
        }
    }

    private fun getSelectedKey(position: Int): String {
        // Positions follow the displayed list. Filtered positions index filteredKeys, which stays
        // parallel to filteredFields, and unfiltered ones index fieldKeys, which stays parallel to fields.
        // A key "abc" becomes "fabc".
        val key = if (filteredFields.isNotEmpty()) filteredKeys[position] else fieldKeys[position]
        return "f$key"
    }

    interface OnFieldSelectedListener {
        fun onFieldSelected(selectedFormId: Long, selectedKey: String, selectedField: String)
    }
}
