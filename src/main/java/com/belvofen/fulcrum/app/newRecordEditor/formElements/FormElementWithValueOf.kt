/*
 * Base class holding a typed value for a form row, with an untyped copy in formElementValue and
 * the initialValue it started from. Every assignment to value, including the one in resetValue,
 * goes through the setter, which mirrors it and compares it with initialValue to dispatch
 * ValueRestored or ValueChanged.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

open class FormElementWithValueOf<T>(
    override var key: String,
    override var hidden: Boolean,
    override var isRequired: Boolean,
    override var label: String,
    currentValue: T,
    override var eventDispatcher: EventDispatcher?,
    override val initialValue: Any? = currentValue,
    override var formElementValue: Any? = initialValue
) : FormElement {
    var value: T = currentValue
        set(new) {
            field = new
            formElementValue = new
            updateInfo()
        }

    override fun getView(context: Context): View {
        TODO("Not yet implemented")
    }

    override fun getFormValue(element: Element): FormValue? {
        TODO("Not yet implemented")
    }

    override fun resetValue() {
        value = initialValue as T
    }

    fun updateInfo() {
        when {
            // Restored is sent only for a non-null value equal to initialValue; a null value
            // always counts as changed.
            value != null && value == initialValue-> {
                eventDispatcher?.dispatch(ValueChangeEvent.ValueRestored, this)
            }
            else -> {
                eventDispatcher?.dispatch(ValueChangeEvent.ValueChanged, this)
            }
        }
    }
}
