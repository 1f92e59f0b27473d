/*
 * Writes edited form elements into a Record and stores it when an issue is created, edited or
 * viewed. Each entry point builds or loads the record and pushes every FormElement through
 * saveValue. saveValue matches each element by key to the record's elements, recurses into
 * sections, and sends project and status elements to record properties instead of form values.
 * Every path ends in commonSave, which writes metadata, persists cached attachments, marks the
 * record unsynchronized and saves it.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import android.location.Location
import android.os.SystemClock
import com.belvofen.fulcrum.app.newRecordEditor.formElements.EditProjectFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.PhotoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.MemberShipRepository
import com.belvofen.fulcrum.model.Project
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.RecordsInDatabase
import com.belvofen.fulcrum.model.attachments.AttachmentsInCacheTryGetFromPersisted
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement
import java.util.Date

class OnSaveFormForIssue(
    private val recordsRepository: RecordsInDatabase,
    private val cachedAttachments: AttachmentsInCacheTryGetFromPersisted,
    private val memberShipRepository: MemberShipRepository
) : OnSaveRecordInterface {


    /**
     * Builds a new record for formId and stamps its creation data. It then writes the issue
     * fields, the resolve fields and the resolve section's children, and returns the record's
     * rowID, read after commonSave.
     */
    override fun saveNewIssue(
        elements: IssueFormModel,
        formId: Long,
        location: Location?,
        startTime: Long
    ): Long {
        val form = Form.getForm(formId)
        val record = Record(form, location)
        // The membership is looked up by the active account's rowID as a string plus its userID. A
        // null membership leaves createdById null.
        Account.getActiveAccount().let { account ->
            memberShipRepository.getMemberShipByIdMember(
                account.rowID.toString(),
                account.userID
            ).let { memberShip ->
                record.apply {
                    // Elapsed uptime in milliseconds is integer-divided to whole seconds:
                    // startTime 10000 and uptime 75500 give 65500 / 1000 = 65.
                    createdDuration = ((SystemClock.uptimeMillis() - startTime).toInt()) / 1000
                    createdAt = Date()
                    createdById = memberShip?.userRemoteID
                }
            }
        }
        elements.issueForm.run {
            forEach { element ->
                record.formValues.elements.apply {
                    saveValue(this, element, record)
                }
            }

        }

        elements.resolveForm.run {
            forEach { element ->
                record.formValues.elements.apply {
                    saveValue(this, element, record)
                }
            }
        }
        elements.resolveSection?.let {
            saveNewIssue(
                it,
                record
            )
        }
        commonSave(record, location, startTime)
        return record.rowID
    }

    override fun editIssue(
        elements: List<FormElement>,
        recordId: Long,
        location: Location?,
        startTime: Long
    ) {
        // An unknown recordId returns without saving anything.
        val record = recordsRepository.getRecordById(recordId) ?: return
        elements.forEach { element ->
            record.formValues.elements.apply {
                saveValue(this, element, record)
            }
        }
        commonSave(record, location, startTime)

    }

    /**
     * Unlike editIssue, only the resolve form and resolve section are written; the model's
     * issueForm is ignored here.
     */
    override fun viewIssue(
        elements: IssueFormModel,
        recordId: Long,
        location: Location?,
        startTime: Long
    ) {
        val record = recordsRepository.getRecordById(recordId) ?: return
        elements.resolveForm.forEach { element ->
            record.formValues.elements.apply {
                saveValue(this, element, record)
            }
        }
        elements.resolveSection?.apply {
            saveNewIssue(
                this,
                record
            )
        }
        commonSave(record, location, startTime)
    }


    /**
     * Attachments are persisted before the record is saved, and the unsynchronized flag is set
     * first so the stored record carries it.
     */
    private fun commonSave(record: Record, location: Location?, startTime: Long) {
        saveMetaData(record, location, startTime)
        cachedAttachments.persistAllFor(record = record)
        record.setSynchronized(false)
        recordsRepository.save(record)
    }

    /**
     * Expects a top-level element whose key equals formElement.key; first throws
     * NoSuchElementException when none matches. If the match is a section, formElementValue is
     * cast to a list of FormElements, and each one is written into the section's own elements.
     */
    private fun saveNewIssue(
        formElement: FormElement,
        record: Record
    ) {
        record.formValues.elements.first {
            formElement.key == it.key
        }.let {
            if (it != null && it is SectionElement) {
                (formElement.formElementValue as List<FormElement>).forEach { element ->
                    saveValue(it.elements, element, record)
                }
            }
        }
    }

    private fun saveValue(
        elements: List<Element>,
        formElement: FormElement,
        record: Record
    ) {
        // checkOtherValues fully handles project and status elements, so nothing else is written
        // for them.
        return if (checkOtherValues(record, formElement)) {
            return
        } else {
            val elementsFilter = elements.filter {
                formElement.key == it.key
            }
            // A key with no matching element is skipped silently. When keys repeat, only the first
            // match is written.
            if (elementsFilter.isEmpty()) return
            elementsFilter.first().let {
                // Sections recurse with their own element list, so nested sections of any depth
                // are walked.
                if (it is SectionElement) {
                    (formElement.formElementValue as List<FormElement>).forEach { element ->
                        saveValue(it.elements, element, record)
                    }
                } else {
                    // Photos removed in this edit lose their attachments only now that it is saved.
                    (formElement as? PhotoFormElement)?.deleteRemovedAttachments()
                    record.setFormValue(it, formElement.getFormValue(it))
                }
            }
        }
    }

    // Project and status elements update record properties instead of form values.
    private fun checkOtherValues(
        record: Record,
        formElement: FormElement
    ): Boolean {
        return when (formElement) {
            is EditProjectFormElement -> {
                updateProject(record, formElement)
            }
            is StatusFormElement -> {
                updateStatus(record, formElement)
            }
            else -> false
        }
    }

    /**
     * Looks up the project by the element's value as a remote ID within the active account, then
     * returns true so saveValue stops.
     */
    private fun updateProject(
        record: Record,
        element: EditProjectFormElement
    ): Boolean {
        record.project = Project.findByRemoteID(
            Account.getActiveAccount(),
            element.value
        )
        return true
    }

    /**
     * Copies the status value onto the record. Returning true keeps saveValue from also storing it
     * as a form value.
     */
    private fun updateStatus(
        record: Record,
        element: StatusFormElement
    ): Boolean {
        record.recordStatus = element.value
        return true
    }
}
