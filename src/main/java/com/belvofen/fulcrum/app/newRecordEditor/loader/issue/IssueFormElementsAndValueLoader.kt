package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import android.content.Context
import android.location.Location
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.formElements.EditProjectFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.KeyFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.LocationFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.PhotoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionDrillDownFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionInlineFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TextFormElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.MapFormElementCollaborators
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.Project
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.RecordsInDatabase
import com.belvofen.fulcrum.model.attachments.AttachmentsRepository
import java.util.UUID

/**
 * Builds issue form models for creating, editing and viewing an issue. The resolution section is
 * always split off from the other elements and handled on its own.
 */
class IssueFormElementsAndValueLoader(
    private val recordsRepository: RecordsInDatabase,
    private val attachmentsRepository: AttachmentsRepository,
) : IssueFormElementsLoader {

    /**
     * Set on every view load before the record lookup, so it holds the latest state even when the
     * record is missing.
     */
    private var issueState: IssueState? = null

    override fun getFormElementsWithForm(
        formId: Long, location: Location?
    ): IssueFormModel {
        val form = Form.getForm(formId)
        val record = Record(form, location)
        val idElement = createIDElement(record)
        val projectElement = createProject(record = record, isEditable = true)
        val formElements = record.getFormValues().elements
        val elements =
            formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        // first() throws NoSuchElementException if the form has no element whose data name is
        // RESOLUTION_SECTION.
        val resolveElement =
            formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val collaborators = createCollaborators()
        // The resolution section takes a status element where other elements take the project
        // element. With no record status yet, its hint falls back to STATUS_DEFAULT_TO_CREATE.
        val sectionElement = getIssueElementsAndValues(
            element = resolveElement,
            record = record,
            projectElement = createStatusElement(
                record = record,
                defaultValue = STATUS_DEFAULT_TO_CREATE
            ),
            isEditable = false,
            collaborators = collaborators,
            idElement = idElement,
            issueState = IssueState.Create
        )
        val sectionValues = getSectionValues(sectionElement)
        return IssueFormModel(
            elements = elements.mapNotNull { element ->
                getIssueElementsAndValues(
                    element = element,
                    record = record,
                    projectElement = projectElement,
                    isEditable = false,
                    collaborators = collaborators,
                    idElement = idElement,
                    issueState = IssueState.Create
                )
            },
            section = sectionElement,
            sectionValues = sectionValues
        )
    }

    override fun getFormElementsWithRecord(
        recordId: Long,
    ): List<FormElement> {
        // An unknown record id yields an empty list rather than an error.
        val record = recordsRepository.getRecordById(recordId) ?: return emptyList()
        val formElements = record.getFormValues().elements
        val elements =
            formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        val resolveElement =
            formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val idElement = createIDElement(record)
        val collaborators = createCollaborators()
        return elements.mapNotNull { element ->
            getIssueElementsAndValues(
                element = element,
                record = record,
                projectElement = createProject(record, showDefault = true, isEditable = true),
                isEditable = true,
                collaborators = collaborators,
                idElement = idElement,
                issueState = IssueState.Edit
            )
        }.toMutableList().apply {
            // The resolution element is appended last and skipped if mapping returns null.
            val element = getIssueElementsAndValues(
                element = resolveElement,
                record = record,
                projectElement = createStatusElement(
                    record = record,
                    defaultValue = STATUS_DEFAULT
                ),
                isEditable = false,
                collaborators = collaborators,
                idElement = idElement,
                issueState = IssueState.Edit
            )
            if (element != null)
                add(element)
        }
    }

    override fun getFormElementsWithView(
        recordId: Long,
        isEditable: Boolean,
        issueState: IssueState,
        context: Context
    ): IssueFormModel {
        this.issueState = issueState
        val record = recordsRepository.getRecordById(recordId) ?: return IssueFormModel()
        val formElements = record.getFormValues().elements
        val elements = formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        val resolveElement = formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val idElement = createIDElement(record)
        val topElements = mutableListOf<FormElement>()
        topElements.add(createProject(record, showDefault = true, isEditable = isEditable))
        topElements.add(createStatusElement(record = record, defaultValue = STATUS_DEFAULT, isEditable = isEditable))
        // Location is shown only when the experimental setting is on and the record has a
        // location.
        if (UserSettings.isExperimentalFeatureActive(context)) {
            val locationElement = createLocationElement(record)
            if (locationElement != null)
                topElements.add(locationElement)
        }
        // project, status and location
        val collaborators = createCollaborators()
        // topElements holds project and status, plus location when shown.
        return elements.mapNotNull { element ->
            getElementsAndValuesView(
                element, idElement, record, topElements, isEditable, issueState, collaborators
            )
        }.toMutableList().apply {
            // record already has a status other than the default one
            if (record.recordStatus != "" && record.recordStatus != STATUS_DEFAULT) {
                val element = getElementsAndValuesView(
                    element = resolveElement,
                    idElement = idElement,
                    record = record,
                    topElements = listOf(),
                    isEditable = isEditable,
                    issueState = issueState,
                    collaborators = collaborators
                )
                if (element != null)
                    add(element)

                // apply is inline, so this returns from getFormElementsWithView itself and skips
                // the section building below.
                return IssueFormModel(
                    elements = this
                )
            }
            val sectionElement = getIssueElementsAndValues(
                element = resolveElement,
                record = record,
                projectElement = createStatusElement(
                    record = record,
                    defaultValue = STATUS_DEFAULT_TO_CREATE,
                    isEditable = true
                ),
                isEditable = isEditable,
                collaborators = collaborators,
                idElement = idElement,
                issueState = issueState
            )
            // The resolution element is also listed inline only if a photo or text value in the
            // section is non-empty. The section itself is returned either way.
            if (sectionElement?.sectionHaveValues() == true) {
                val element = getElementsAndValuesView(
                    element = resolveElement,
                    idElement = idElement,
                    record = record,
                    topElements = listOf(),
                    isEditable = isEditable,
                    issueState = issueState,
                    collaborators = collaborators
                )
                if (element != null)
                    add(element)
            }
            val sectionValues = getSectionValues(sectionElement)
            return IssueFormModel(
                elements = this, section = sectionElement, sectionValues = sectionValues
            )
        }

    }

    /**
     * Only drill-down and inline sections hold child elements. A null or any other element gives
     * an empty list.
     */
    private fun getSectionValues(element: FormElement?): List<FormElement> {
        if (element == null) return listOf()
        return when (element) {
            is SectionDrillDownFormElement -> {
                element.value as List<FormElement>
            }

            is SectionInlineFormElement -> {
                element.value as List<FormElement>
            }

            else -> {
                listOf()
            }
        }
    }

    private fun createLocationElement(record: Record): FormElement? {
        // location
        return record.getLocation()?.let { location ->
            LocationFormElement(
                dataName = "location",
                value = location
            )
        }
    }

    private fun createStatusElement(
        record: Record, defaultValue: String = EMPTY, isEditable: Boolean = true
    ): FormElement {
        // status
        return StatusFormElement(
            items = record.form.statusElement.options.associateBy(
                keySelector = { it.value }, valueTransform = { it.label }),
            recordPrimaryKey = record.recordStatus ?: EMPTY,
            value = record.getStatusValue().displayValue ?: record.form?.statusElement?.defaultValue
            ?: EMPTY,
            valueChecked = false,
            isTemporarySaved = false,
            hint = if (record.recordStatus.isNullOrEmpty()) {
                defaultValue
            } else {
                record.recordStatus ?: EMPTY
            },
            hasError = false,
            isEditable = isEditable
        )
    }

    private fun createIDElement(record: Record): FormElement {
        return KeyFormElement(
            label = EMPTY,
            value = record.recordKey ?: EMPTY,
            valueChecked = false,
            isTemporarySaved = false,
            isVerticalView = false
        )
    }

    /**
     * showDefault and isEditable are passed through unchanged. Every call creates a new random
     * primaryId.
     */
    private fun createProject(
        record: Record, showDefault: Boolean = false, isEditable: Boolean
    ): FormElement {
        return EditProjectFormElement(
            disabledIds = Project.getProjects(Account.getActiveAccount())
                .associateBy(keySelector = { it.remoteID }, valueTransform = { it.name }),
            icon = R.drawable.ic_group_work,
            label = EMPTY,
            showDefault = showDefault,
            primaryId = UUID.randomUUID().toString(),
            remoteProjectId = record.project?.remoteID ?: EMPTY,
            valueChecked = false,
            isTemporarySaved = false,
            isEditable = isEditable
        )
    }

    /**
     * One instance is created per load and shared by every element built in that load.
     */
    private fun createCollaborators(): MapFormElementCollaborators {
        return MapFormElementCollaborators(attachmentsRepository)
    }

    private fun FormElement?.sectionHaveValues(): Boolean {
        return getSectionValues(this).any { isSectionValueFilled(it) }
    }

    /**
     * Only photo and text elements can count as filled. Every other type is treated as empty.
     */
    private fun isSectionValueFilled(element: FormElement): Boolean {
        if (element is PhotoFormElement) {
            return element.value.isNotEmpty()
        }
        if (element is TextFormElement) {
            return element.value.isNotEmpty()
        }
        return false
    }

    companion object {
        const val TITLE_SECTION = "title_section"

        const val PHOTO_SECTION = "photo"

        const val RESOLUTION_SECTION = "resolution"

        const val ISSUES_TYPE_SECTION = "issue_type_section"

        const val EMPTY = ""
        /**
         * A record whose status equals this value counts as not resolved yet in
         * getFormElementsWithView.
         */
        const val STATUS_DEFAULT = "Needs resolution"
        const val STATUS_DEFAULT_TO_CREATE = "Resolved"
    }
}
