/*
 * Binds a Boolean form entry to a checkbox view and back. The model callback writes each toggle
 * into value, and getFormValue later wraps the current value in a CheckboxValue for the matching
 * CheckboxElement.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View

import com.belvofen.fulcrum.app.designSystem.Checkbox
import com.belvofen.fulcrum.app.designSystem.CheckboxModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.checkbox.CheckboxElement
import com.belvofen.fulcrum.model.field.checkbox.CheckboxValue

class CheckboxFormElement: FormElementWithValueOf<Boolean> {

    constructor(
        label: String,
        key: String,
        value: Boolean,
        hidden: Boolean,
        isRequired: Boolean,
        eventDispatcher: EventDispatcher? = null
    ): super(
        key,
        hidden,
        isRequired,
        label,
        value,
        eventDispatcher
    )

    override fun getView(context: Context): View {
        // The lambda changes this element's value, so the state outlives the view, and a view
        // built by a later getView call starts from the last toggle.
        val model = CheckboxModel(label, value) { checked ->
            value = checked
        }

        val dropDownButton = Checkbox(
            context = context,
            elementViewModel = model
        )

        // A tap also dispatches CleanFocus; with a null dispatcher nothing is sent.
        dropDownButton.setOnClickListener {
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
        }

        return dropDownButton
    }

    override fun getFormValue(element: Element): FormValue? {
        // Throws ClassCastException unless element is a CheckboxElement.
        return CheckboxValue(element as CheckboxElement, this.value)
    }
}
