/*
 * Edits a string through an ungrouped title view. Edits flow back into value through the model's
 * callback and are reported as a TextValue, the same way plain text fields are.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.app.designSystem.UngroupedTitle
import com.belvofen.fulcrum.app.designSystem.UngroupedTitleModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.textual.text.TextElement
import com.belvofen.fulcrum.model.field.textual.text.TextValue

class TitleFormElement(
    key: String,
    value: String,
    hidden: Boolean,
    isRequired: Boolean,
    label: String = "",
    val isEditable: Boolean = true,
    eventDispatcher: EventDispatcher? = null,
) : FormElementWithValueOf<String>(key, hidden, isRequired, label, value, eventDispatcher) {

    /**
     * Casts to TextElement; any other element type throws ClassCastException.
     */
    override fun getFormValue(element: Element): FormValue? = TextValue(
        element as TextElement,
        this@TitleFormElement.value
    )

    override fun getView(context: Context): View {
        // The model takes value, editability, the required flag and the label positionally, in
        // that order.
        val input = UngroupedTitle(
            context,
            UngroupedTitleModel(
                this.value,
                this.isEditable,
                this.isRequired,
                this.label
            ) {
                // Each edit replaces value, so getFormValue returns whatever was typed last.
                value = it
            })
        // Tapping the view clears focus, reporting this element as the source.
        input.setOnClickListener {
            this.eventDispatcher?.dispatch(
                ValueChangeEvent.CleanFocus,
                this@TitleFormElement
            )
        }

        return input
    }
}
