/*
 * Writes edited form elements back into a stored record and saves it. saveForm loads the record by
 * id, stamps edit metadata through the inherited saveMetaData, then hands each element to
 * saveValue, which routes metadata elements through checkOtherValues and matches every other
 * element to the record's form elements by key, descending into sections. Cached attachments are
 * persisted only after all values are set, and then the record is marked unsynchronized and
 * stored.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import android.location.Location
import com.belvofen.fulcrum.app.newRecordEditor.formElements.AssignedFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormLinkElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.KeyFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.PhotoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ProjectFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.VideoFormElement
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.RecordsInDatabase
import com.belvofen.fulcrum.model.attachments.AttachmentsInCacheTryGetFromPersisted
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement

class OnSaveFormForTask(
        private val recordsRepository: RecordsInDatabase,
        private val cachedAttachments: AttachmentsInCacheTryGetFromPersisted) : OnSaveFormInterface {

    /**
     * Does nothing when no record has this id; startTime is expected from
     * SystemClock.uptimeMillis, as saveMetaData measures against it.
     */
    override fun saveForm(elements: List<FormElement>, recordId: Long, location: Location?, startTime: Long) {
        recordsRepository.getRecordById(recordId)?.let { record ->
            saveMetaData(record,location,startTime)
            // Each top-level element is matched against the record's top-level form elements;
            // section contents are matched one level down by saveValue.
            elements.forEach { ele ->
                saveValue(
                    record.formValues.elements,
                    ele,
                    record
                )
            }
            cachedAttachments.persistAllFor(record)
            // Marking the record unsynchronized before saving lets the edit be picked up for
            // upload.
            record.setSynchronized(false)
            recordsRepository.save(record)
        }
    }

    /**
     * Metadata elements are consumed by checkOtherValues; every other element must have a form
     * element with the same key, as first throws NoSuchElementException otherwise.
     */
    private fun saveValue(elements: List<Element>, formElement: FormElement, record: Record) {
        if(!checkOtherValues(record,formElement)) {
            val foundElement = elements.first { it.key == formElement.key }
            // For a section, the element's value is the list of its child elements, each matched
            // against the section's own children.
            if (foundElement is SectionElement) {
                (formElement.formElementValue as List<FormElement>).forEach { inner ->
                    saveValue(foundElement.elements, inner, record)
                }
            } else if (formElement.formElementValue != formElement.initialValue || formElement is DynamicFormElement) {
                // Only changed values are written, so untouched ones stay as stored. A dynamic
                // element changes its children in place and is always written.
                // Media removed in this edit lose their attachments only now that it is saved.
                (formElement as? PhotoFormElement)?.deleteRemovedAttachments()
                (formElement as? VideoFormElement)?.deleteRemovedAttachments()
                // Converts the editor value into a form value for the matched element and stores
                // it on the record.
                record.setFormValue(foundElement, formElement.getFormValue(foundElement))
            }
        }
    }

    /**
     * Returns true for metadata and key elements so saveValue skips the form-value lookup; only
     * status actually changes the record here.
     */
    private fun checkOtherValues(record: Record, formElement: FormElement):Boolean {
        return when(formElement) {
            is AssignedFormElement ->{ updateAssigned(record, formElement)
                true
            }
            is ProjectFormElement ->{ updateProject(record, formElement)
                true
            }
            is StatusFormElement -> {
                updateStatus(record, formElement)
                true
            }
            is FormLinkElement,
            is KeyFormElement ->{
                // do Nothing
                true
            }
            else -> false
        }
    }

    /**
     * Copies the chosen status straight onto the record.
     */
    private fun updateStatus(record: Record, element: StatusFormElement) {
        record.recordStatus=element.value
    }

    private fun updateAssigned(record: Record, element: AssignedFormElement) {
    }

    private fun updateProject(record: Record, element: ProjectFormElement) {
    }
}
