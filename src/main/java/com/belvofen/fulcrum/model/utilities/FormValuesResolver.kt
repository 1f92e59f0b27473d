/*
 * Looks up the display text of one form value: resolve loads the form's elements from the
 * repository and finds the element for the key. It then builds a FormValueContainer from those
 * elements and the values map and asks it for that element's value. A missing element, value or
 * display value gives an empty string.
 */
package com.belvofen.fulcrum.model.utilities

import com.belvofen.fulcrum.model.FormValueContainer
import com.belvofen.fulcrum.model.FormsRepository
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement

open class FormValuesResolver(private val formsRepository: FormsRepository) {

    open fun resolve(formValueKey: String, formId: Long, formValues: Map<String, Any?>): String {
        val elements = formsRepository.getBy(formId).elements
        val container = FormValueContainer(elements, formValues)

        val element = getElement(formValueKey, elements)

        if (null != element) {
            val formValue = container.getFormValue(element)

            if (null != formValue) {
                return formValue.displayValue ?: ""
            }
        }

        return ""
    }

    private fun getElement(formValueKey: String, elements: List<Element>): Element? {
        for (element in elements) {
            // Sections are descended into but never matched themselves, and a match inside an
            // earlier section wins over a later top-level element with the same dataName.
            if (element is SectionElement) {
                val childElement = getElement(formValueKey, element.elements)
                if (childElement != null) {
                    return childElement
                }
            } else if (element.dataName == formValueKey) {
                return element
            }
        }

        return null
    }

}
