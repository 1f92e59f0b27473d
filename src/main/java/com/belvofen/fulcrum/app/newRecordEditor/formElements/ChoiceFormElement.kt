/*
 * Represents a single-choice entry as a small label that shows the current value, with showDefault
 * passed to the label model. The view never changes value itself, and a tap only dispatches
 * CleanFocus. getFormValue turns whatever value holds at that moment into a ChoiceValue for the
 * matching ChoiceElement.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View

import com.belvofen.fulcrum.app.designSystem.LabelSmall
import com.belvofen.fulcrum.app.designSystem.LabelSmallModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.choice.ChoiceValue

class ChoiceFormElement: FormElementWithValueOf<String> {

    var options: List<String>
    /**
     * This field is private and is only read when the label model is built.
     */
    private var showDefault: Boolean

    constructor(
        label: String,
        options: List<String>,
        showDefault: Boolean,
        key: String,
        value: String,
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
    ) {
        this.options = options
        this.showDefault = showDefault
    }

    override fun getView(context: Context): View {
        val dropDownButton = LabelSmall(
            context = context,
            model = LabelSmallModel(
                this.label,
                this.value,
                showDefault = showDefault
            )
        )

        dropDownButton.setOnClickListener {
            eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
        }

        return dropDownButton
    }

    override fun getFormValue(element: Element): FormValue? {
        // The third argument here is always an empty string, and element must be a ChoiceElement
        // or the cast throws ClassCastException.
        return ChoiceValue(
            element as ChoiceElement,
            this.value,
            ""
        )
    }
}
