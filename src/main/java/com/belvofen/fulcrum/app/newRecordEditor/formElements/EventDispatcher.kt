package com.belvofen.fulcrum.app.newRecordEditor.formElements

/**
 *
 * Dispatches events from the form elements for the parent FormElement as this element can manage events from subelements or itself
 */
interface EventDispatcher {
    /**
     * Dispatches a new event for the element to update its state based on it
     *
     * @param event The {@see ValueChangeEvent} that occurred on the specific formElement
     * @param formElement The specific {@see FormElement} in question
     */
    fun dispatch(event: ValueChangeEvent, formElement: FormElement)
}
