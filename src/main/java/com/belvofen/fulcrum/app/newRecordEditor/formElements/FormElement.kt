/*
 * Contract for a form row that builds its view, reports changes through an optional dispatcher,
 * converts its value to a FormValue and resets to its initial value.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.view.View
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element

interface FormElement {
    var key: String
    var label: String
    var hidden: Boolean
    var isRequired: Boolean
    var eventDispatcher: EventDispatcher?
    var formElementValue: Any?
    val initialValue: Any?

    fun getView(context: Context): View
    fun getFormValue(element: Element): FormValue?
    fun resetValue()
}
