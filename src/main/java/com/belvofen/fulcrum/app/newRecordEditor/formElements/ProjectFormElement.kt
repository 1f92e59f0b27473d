/*
 * Shows the project name in an expandable small label, with value passed as both of its text
 * arguments. A tap only asks the event dispatcher to clear focus. The element never changes value,
 * and getFormValue returns null, so it adds nothing to the form's saved values.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpand
import com.belvofen.fulcrum.app.designSystem.LabelSmallExpandModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

class ProjectFormElement(key: String, value: String, hidden: Boolean = true, isRequired: Boolean = false, label: String = "", eventDispatcher: EventDispatcher? = null) : FormElementWithValueOf<String>(key, hidden, isRequired, label, value, eventDispatcher) {
    override fun getView(context: Context): View {
        return LabelSmallExpand(context,
                LabelSmallExpandModel(context.getString(R.string.project), value, value, false, true))
                .also {
                    it.setOnClickListener {
                        eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
                    }
                }
    }

    override fun getFormValue(element: Element): FormValue? = null
}
