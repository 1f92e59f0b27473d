package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.content.Intent
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.newRecordEditor.activities.DynamicListActivity
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.checkbox.CheckboxElement
import com.belvofen.fulcrum.model.field.checkbox.CheckboxValue
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement
import com.belvofen.fulcrum.model.field.dynamic.DynamicValue

/**
 * Represents a dynamic form element with a view allowing to edit the information through another activity.
 * This should be a "list" with exactly a boolean value with its label
 **/
class DynamicFormElement(
    label: String,
    private var json: List<*>?,
    private var elementList: List<Element>,
    key: String,
    value: ArrayList<FormElement>,
    hidden: Boolean,
    isRequired: Boolean,
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<ArrayList<FormElement>>(
    key = key,
    hidden = hidden,
    isRequired = isRequired,
    label = label,
    currentValue = value,
    eventDispatcher = eventDispatcher
), DynamicFormElementInterface {
    /**
     * Assigned only in getView, so updateView before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dynamicFormView: LabelImageSmallView


    override fun getView(context: Context): View {
        val labelImageSmallView = LabelImageSmallView(context, getModel())
        labelImageSmallView.setOnClickListener {
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
            // Focus is cleared first; the total is the number of subelements, passed as a string.
            context.startActivity(getIntent(context, value.size.toString()))
        }
        this.dynamicFormView = labelImageSmallView
        return labelImageSmallView
    }

    private fun getIntent(context: Context, total: String): Intent {
        // Only checked checkbox subelements count as selected; any other subelement type counts as
        // unselected.
        val selected = value.count {
            validateElement(it)
        }

        val elemSelected = selected.toString()
        return Intent(context, DynamicListActivity::class.java).apply {
            putExtra("title", label)
            putExtra("check_count", elemSelected)
            putExtra("check_total", total)
            // The subelements and this callback go to the activity through static setters rather
            // than extras, so the activity edits this instance's list and reports back via
            // updateValue.
            DynamicListActivity.elements = value
            DynamicListActivity.dynamicFormElementInterface = this@DynamicFormElement
        }
    }

    private fun getModel() =
        LabelImageSmallViewModel(
            text = label,
            icon = R.drawable.ic_checklist,
            count = "${value.count { validateElement(it) }}/${value.size}",
            isEditable = false
        )

    private fun updateView() {
        dynamicFormView.updateInfo(getModel())
    }

    private fun getElementsList(key: String): Element {
        // Throws NoSuchElementException when no element has the key.
        return elementList.first { it.key == key }
    }

    /**
     * Gets the FormValue for each individual subelement
     */
    private fun getFormValue(formElement: FormElement) = when (formElement) {
        is CheckboxFormElement -> CheckboxValue(
            getElementsList(formElement.key) as CheckboxElement,
            formElement.value
        )
        //Extend here to support more sub elements!
        else -> null
    }

    /**
     * Builds the DynamicValue holding the value of each supported sub element by its key
     */
    override fun getFormValue(element: Element): FormValue {
        // The DynamicValue carries the raw json alongside the per-key subvalues.
        val dynamicValue = DynamicValue(
            element as DynamicElement,
            json
        )
        value.forEach {
            val subValue = getFormValue(it)
            // Subelements with no FormValue mapping are left out of the values map.
            if (subValue != null) {
                dynamicValue.values[it.key] = subValue
            }
        }
        return dynamicValue
    }

    /**
     * Updates each individual sub element and triggers its own event to alert about its change to be handled by the parent dynamic form element
     */
    override fun updateValue(formElement: FormElement, index: Int) {
        // Replacing an entry does not go through the value setter, so the change event is
        // dispatched here instead; index must be within the list.
        value[index] = formElement
        updateView()
        // Changed if any subelement differs from its initial value; restored only when all match.
        val modFormElements = value.count { it.initialValue != it.formElementValue }
        when {
            modFormElements > 0 -> {
                eventDispatcher?.dispatch(ValueChangeEvent.ValueChanged, this)
            }
            else -> {
                eventDispatcher?.dispatch(ValueChangeEvent.ValueRestored, this)
            }
        }
    }

    /**
     * The subelements are edited in place, so the initial value is the same list; each one is reset
     * to its own initial value first.
     */
    override fun resetValue() {
        value.forEach { it.resetValue() }
        super.resetValue()
    }

    companion object {
        /**
         * Validates if a {@see FormElement} is active or not depending on its value
         */
        fun validateElement(formElement: FormElement) =
            when (formElement) {
                is CheckboxFormElement -> formElement.value
                //Extend here for more sub elements!
                else -> false
            }
    }
}
