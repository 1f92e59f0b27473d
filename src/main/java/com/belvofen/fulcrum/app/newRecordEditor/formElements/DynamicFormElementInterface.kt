/*
 * Callback writing an edited sub element back at its index.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

interface DynamicFormElementInterface {

    fun updateValue(formElement: FormElement, index: Int)
}
