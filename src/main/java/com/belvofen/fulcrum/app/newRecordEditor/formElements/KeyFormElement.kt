/*
 * Shows a string value in an UngroupedKey view that carries the editable, required and label
 * settings. Each edit in the view is written back into the element's value through the model
 * callback, and getFormValue wraps that value in a TextValue.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.app.designSystem.UngroupedKey
import com.belvofen.fulcrum.app.designSystem.UngroupedKeyModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.text.TextValue

class KeyFormElement(
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    label: String = "",
    val isEditable: Boolean = true,
    eventDispatcher: EventDispatcher? = null
) : FormElementWithValueOf<String>(key = key, hidden = hidden, isRequired = isRequired, label = label, currentValue = value, eventDispatcher = eventDispatcher) {

    override fun getView(context: Context): View {
        // The trailing lambda given to the model stores every change from the view into value, so
        // getFormValue later sees the latest text.
        return UngroupedKey(
            context, UngroupedKeyModel(
                text = value,
                isEditable = isEditable,
                isRequired = isRequired,
                label = label
            ) { value = it })
            .apply {
                setOnClickListener {
                    // Taps only send CleanFocus, and nothing is sent when no dispatcher was given.
                    eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this@KeyFormElement)
                }
            }
    }

    override fun getFormValue(element: Element): FormValue {
        // The element passed in must be a TextElement; any other Element type makes the cast throw
        // ClassCastException.
        return TextValue(element as TextElement, value)
    }
}
