/*
 * Read-only form element: getView shows the stored string in an UngroupedDescriptionView, and a
 * tap only dispatches CleanFocus. getFormValue wraps the same string, unchanged, in a TextValue.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.app.designSystem.UngroupedDescriptionView
import com.belvofen.fulcrum.app.designSystem.UngroupedDescriptionViewModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.text.TextValue

class DescriptionFormElement(
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    label: String = "",
    isEditable: Boolean? = true,
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<String>(
    key, hidden, isRequired, label, value, eventDispatcher
) {

    override fun getView(context: Context): View {
        // Only value reaches the view; label is passed to the base class but is not shown here.
        var data = UngroupedDescriptionViewModel(value, false)
        var descriptionFormView = UngroupedDescriptionView(context, data)
        descriptionFormView.setOnClickListener {
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
        }
        return descriptionFormView
    }

    /**
     * The cast throws ClassCastException if the element is not a TextElement.
     */
    override fun getFormValue(element: Element): FormValue = TextValue(element as TextElement ,this.value)

}
