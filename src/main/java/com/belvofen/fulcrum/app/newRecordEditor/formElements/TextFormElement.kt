/*
 * Edits free text. The input's change callback writes each edit into value, and getFormValue wraps
 * that value as a TextValue.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.app.designSystem.TextInput
import com.belvofen.fulcrum.app.designSystem.TextInputModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.text.TextValue

class TextFormElement(
    label: String,
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    val isIssueState: Boolean? = true,
    private val isEditable: Boolean = true,
    private val showTitle: Boolean = true,
    eventDispatcher: EventDispatcher? = null,
) : FormElementWithValueOf<String>(key, hidden, isRequired, label, value, eventDispatcher) {

    /**
     * Casts to TextElement, so other element types throw ClassCastException. It reads value when
     * called, so it returns the latest edit.
     */
    override fun getFormValue(element: Element): FormValue? = TextValue(element as TextElement, this@TextFormElement.value)

    override fun getView(context: Context): View {
        // A null isIssueState is treated as true.
        val input = TextInput(context, TextInputModel(label, value, isEditable, showTitle, isIssueState ?: true) { value = it })

        // Taps on the input clear focus, reporting this element as the source.
        input.setOnClickListener {
            this.eventDispatcher?.dispatch(
                ValueChangeEvent.CleanFocus,
                this@TextFormElement
            )
        }

        return input
    }
}
