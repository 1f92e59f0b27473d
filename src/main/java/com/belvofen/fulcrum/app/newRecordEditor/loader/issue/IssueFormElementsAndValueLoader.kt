/*
 * Builds the FormElement UI models for an issue record in three modes: a new record made from a
 * form (create), a stored record (edit) and a stored record shown for viewing. Each entry point
 * splits the form's top-level elements into the "resolution" section and the rest. It converts
 * each element through the extension functions at the bottom, which dispatch on the element
 * subtype and recurse into sections. Key, project, status and location elements are injected into
 * sections chosen by data name. The resolution section is built separately with a status element
 * at its front, and is either returned beside the main list in an IssueFormModel or appended to
 * it. Photo elements take their attachments repository from the collaborators object.
 */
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
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationType
import com.belvofen.fulcrum.app.newRecordEditor.formElements.NewRecordLinkElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TitleFormElement
import com.belvofen.fulcrum.app.newRecordEditor.isRead
import com.belvofen.fulcrum.app.newRecordEditor.isReadOnly
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.DisplayMode
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.createSectionDrillDownElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getChoiceElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getClassificationElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getDateElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getDisplayValue
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getDynamicElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.getPhotoElement
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.choice.ChoiceValue
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.textual.text.TextElement

class IssueFormElementsAndValueLoader(
    private val recordsRepository: RecordsInDatabase,
    private val attachmentsRepository: AttachmentsRepository,
) : IssueFormElementsLoader {

    /**
     * Holds the state passed to the latest getFormElementsWithView call; the create and edit entry
     * points leave it unchanged.
     */
    private var issueState: IssueState? = null

    override fun getFormElementsWithForm(
        formId: Long, location: Location?
    ): IssueFormModel {
        // The Record is constructed from the form and location rather than loaded from the
        // repository, so it has no stored values or status yet.
        val form = Form.getForm(formId)
        val record = Record(form, location)
        val idElement = createIDElement(record)
        // Built once and shared, with showDefault false: every issue_type_section in the main list
        // receives this same project element.
        val projectElement = createProject(record = record, isEditable = true)
        val formElements = record.getFormValues().elements
        val elements =
            formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        // Throws NoSuchElementException if the form has no top-level "resolution" section; all
        // three entry points share this precondition.
        val resolveElement =
            formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val collaborators = createCollaborators()
        // The new record has no status, so the status element placed at the front of this inline
        // section is labelled "Resolved". Title sections get the key element only in Edit state,
        // so passing Create here adds no key row.
        val sectionElement = resolveElement.getIssueElementsAndValues(
            record = record,
            other = createStatusElement(
                record = record,
                defaultValue = STATUS_DEFAULT_TO_CREATE
            ),
            collaborators = collaborators,
            key = idElement,
            issueState = IssueState.Create
        )
        // The section's children, status element first, are handed out separately as resolveForm;
        // a null or non-section result gives an empty list.
        val sectionValues = getSectionValues(sectionElement)
        // Top-level elements whose type the create/edit dispatcher does not handle, such as dates
        // or record links, map to null and are dropped.
        return IssueFormModel(
            issueForm = elements.mapNotNull { element ->
                element.getIssueElementsAndValues(
                    record = record,
                    other = projectElement,
                    collaborators = collaborators,
                    key = idElement,
                    issueState = IssueState.Create
                )
            },
            resolveSection = sectionElement,
            resolveForm = sectionValues
        )
    }

    /**
     * Edit mode returns one flat list: the non-resolution elements in form order, then the
     * resolution section appended last. An unknown record id gives an empty list.
     */
    override fun getFormElementsWithRecord(
        recordId: Long,
    ): List<FormElement> {
        val record = recordsRepository.getRecordById(recordId) ?: return emptyList()
        val formElements = record.getFormValues().elements
        val elements =
            formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        val resolveElement =
            formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val idElement = createIDElement(record)
        val collaborators = createCollaborators()
        return elements.mapNotNull { element ->
            element.getIssueElementsAndValues(
                record = record,
                other = createProject(record, showDefault = true, isEditable = true),
                collaborators = collaborators,
                key = idElement,
                issueState = IssueState.Edit
            )
        }.toMutableList().apply {
            // The label "Needs resolution" is used only when the record has no status. Otherwise
            // the record's status becomes the label, e.g. status "Resolved" gives label
            // "Resolved".
            val element = resolveElement.getIssueElementsAndValues(
                record = record,
                other = createStatusElement(
                    record = record,
                    defaultValue = STATUS_DEFAULT
                ),
                collaborators = collaborators,
                key = idElement,
                issueState = IssueState.Edit
            )
            // A resolution element that is not a SectionElement yields null and is left out of the
            // list.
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
        // An unknown record id yields an IssueFormModel built from its default arguments.
        val record = recordsRepository.getRecordById(recordId) ?: return IssueFormModel()
        val formElements = record.getFormValues().elements
        val elements = formElements.filter { it.getDataName() != RESOLUTION_SECTION }
        val resolveElement = formElements.first { it.getDataName() == RESOLUTION_SECTION }
        val idElement = createIDElement(record)
        val topElements = mutableListOf<FormElement>()
        // Order matters: an issue_type_section that appends these elements shows project, then
        // status, then location.
        topElements.add(createProject(record, showDefault = true, isEditable = isEditable))
        topElements.add(createStatusElement(record = record, defaultValue = STATUS_DEFAULT, isEditable = isEditable))
        // Location is added only when the experimental setting is on and the record has a
        // location.
        if (UserSettings.isExperimentalFeatureActive(context)) {
            val locationElement = createLocationElement(record)
            if (locationElement != null)
                topElements.add(locationElement)
        }
        // project, status and location
        val collaborators = createCollaborators()
        // Every top-level element receives the same topElements list, and nested sections pass it
        // down unchanged, so it appears inside each issue_type_section at any depth.
        return IssueFormModel(issueForm = elements.mapNotNull { element ->
            element.getElementsAndValuesView(
                idElement, record, topElements, isEditable, issueState, collaborators
            )
        }.toMutableList().apply {
            // record already has a status other than the default one
            if (!record.recordStatus.isNullOrEmpty() && record.recordStatus != STATUS_DEFAULT) {
                // With a non-default status such as "Resolved", the resolution section is built
                // only through the view builder with an empty extra list, so no status element is
                // put at its front.
                val element = resolveElement.getElementsAndValuesView(
                    key = idElement,
                    record = record,
                    other = listOf(),
                    isEditable = isEditable,
                    issueState = issueState,
                    collaborators = collaborators
                )
                if (element != null)
                    add(element)

                // Because apply is inline, this return leaves getFormElementsWithView directly;
                // the result has issueForm only and no resolveSection.
                return IssueFormModel(
                    issueForm = this
                )
            }
            // Otherwise (no status, or "Needs resolution"), an editable resolution section is
            // built with a status element whose label is the record's status or "Resolved" when it
            // has none.
            val sectionElement = resolveElement.getIssueElementsAndValues(
                record = record,
                other = createStatusElement(
                    record = record,
                    defaultValue = STATUS_DEFAULT_TO_CREATE,
                    isEditable = true
                ),
                collaborators = collaborators,
                key = idElement,
                issueState = issueState
            )
            // The view copy of the resolution section joins the main list only when a direct child
            // is a text or photo element with a non-empty value. For example, an empty note and no
            // photos leave it out.
            if (sectionElement?.sectionHaveValues() == true) {
                val element = resolveElement.getElementsAndValuesView(
                    key = idElement,
                    record = record,
                    other = listOf(),
                    isEditable = isEditable,
                    issueState = issueState,
                    collaborators = collaborators
                )
                if (element != null)
                    add(element)
            }
            val sectionValues = getSectionValues(sectionElement)
            // This is also a direct return from the function; here resolveSection and resolveForm
            // are both filled.
            return IssueFormModel(
                issueForm = this, resolveSection = sectionElement, resolveForm = sectionValues
            )
        })

    }

    /**
     * Only the two section element types have children; null or any other element gives an empty
     * list.
     */
    private fun getSectionValues(element: FormElement?): List<FormElement> {
        if (element == null) return listOf()
        return when (element) {
            is SectionDrillDownFormElement -> {
                element.value
            }

            is SectionInlineFormElement -> {
                element.value
            }

            else -> {
                listOf()
            }
        }
    }

    /**
     * Returns null when the record has no location, so no location row is added.
     */
    private fun createLocationElement(record: Record): FormElement? {
        // location
        return record.getLocation()?.let { location ->
            LocationFormElement(
                key = "location",
                value = location
            )
        }
    }

    /**
     * Options map each status value to its label. The key is the raw stored status, or "" when
     * there is none. The value is the status display value, falling back to the form's default
     * status value and then "". With recordStatus null and defaultValue "Resolved", the label is
     * "Resolved"; with recordStatus "Needs resolution", the label is that string.
     */
    private fun createStatusElement(
        record: Record, defaultValue: String = EMPTY, isEditable: Boolean = true
    ): FormElement {
        // status
        return StatusFormElement(
            options = record.form.statusElement.options.associateBy(
                keySelector = { it.value }, valueTransform = { it.label }),
            key = record.recordStatus ?: EMPTY,
            value = record.getStatusValue().displayValue ?: record.form?.statusElement?.defaultValue
            ?: EMPTY,
            hidden = false,
            isRequired = false,
            label = if (record.recordStatus.isNullOrEmpty()) {
                defaultValue
            } else {
                record.recordStatus ?: EMPTY
            },
            isEditable = isEditable
        )
    }

    /**
     * The element's own key is empty and the record key is its value ("" when absent); section
     * builders insert it first in title sections.
     */
    private fun createIDElement(record: Record): FormElement {
        return KeyFormElement(
            key = EMPTY,
            value = record.recordKey ?: EMPTY,
            hidden = false,
            isRequired = false
        )
    }

    /**
     * Options map each of the active account's projects from remoteID to name. The key is a fresh
     * random UUID on each call, so separate calls give different keys. The value is the record's
     * project remoteID, or "" when it has no project.
     */
    private fun createProject(
        record: Record, showDefault: Boolean = false, isEditable: Boolean
    ): FormElement {
        return EditProjectFormElement(
            options = Project.getProjects(Account.getActiveAccount())
                .associateBy(keySelector = { it.remoteID }, valueTransform = { it.name }),
            image = R.drawable.ic_group_work,
            defaultValue = EMPTY, label = EMPTY,
            showDefault = showDefault,
            key = UUID.randomUUID().toString(),
            value = record.project?.remoteID ?: EMPTY,
            hidden = false,
            isRequired = false,
            isEditable = isEditable
        )
    }

    private fun createCollaborators(): MapFormElementCollaborators {
        return MapFormElementCollaborators(attachmentsRepository)
    }

    /**
     * True when any direct child counts as filled; a null or non-section receiver has no children
     * and gives false.
     */
    private fun FormElement?.sectionHaveValues(): Boolean {
        return getSectionValues(this).any { isSectionValueFilled(it) }
    }

    /**
     * Only photo and text elements can count as filled, by having a non-empty value; status,
     * choice and all other types count as empty.
     */
    private fun isSectionValueFilled(element: FormElement): Boolean {
        if (element is PhotoFormElement) {
            return !element.value.isEmpty()
        }
        if (element is TextFormElement) {
            return !element.value.isEmpty()
        }
        return false
    }

    /**
     * The extension functions below compare dataName against string literals equal to these
     * values, so changing a constant here does not change those checks.
     */
    companion object {
        const val TITLE_SECTION = "title_section"

        const val PHOTO_SECTION = "photo"

        const val RESOLUTION_SECTION = "resolution"

        const val ISSUES_TYPE_SECTION = "issue_type_section"

        const val EMPTY = ""
        /**
         * STATUS_DEFAULT labels the status element when a record has no status in edit and view,
         * and in view it also keeps the editable resolution section. STATUS_DEFAULT_TO_CREATE
         * labels the status inside that editable resolution section.
         */
        const val STATUS_DEFAULT = "Needs resolution"
        const val STATUS_DEFAULT_TO_CREATE = "Resolved"
    }
}

/**
 * Create/edit dispatcher. Text, choice, photo and classification elements are always built
 * editable. Text and photo always use IssueState.Default, so issueState only reaches sections. Any
 * other element type returns null, and callers drop it with mapNotNull.
 */
internal fun Element.getIssueElementsAndValues(
    record: Record,
    other: FormElement,
    showDefault: Boolean = false,
    collaborators: MapFormElementCollaborators,
    key: FormElement,
    issueState: IssueState
): FormElement? {
    return when (this) {
        is TextElement -> getIssueTextElement(record, true, IssueState.Default)
        is ChoiceElement -> getIssueChoiceElement(record, showDefault, true)
        is SectionElement -> getIssueSectionElement(record, other, showDefault, true, collaborators, key, issueState)
        is PhotoElement -> getPhotoElement(record, true, IssueState.Default, collaborators)
        is ClassificationElement -> getClassificationElement(record, true, showDefault)
        else -> null
    }
}

/**
 * View dispatcher. It also covers dates, record links and dynamic elements, and passes isEditable
 * and issueState to text, photo, record-link and section builders. Choices and classifications use
 * fixed flags. Unhandled types give null.
 */
internal fun Element.getElementsAndValuesView(
    key: FormElement,
    record: Record,
    other: List<FormElement>,
    isEditable: Boolean = true,
    issueState: IssueState,
    collaborators: MapFormElementCollaborators
): FormElement? {
    return when (this) {
        is TextElement -> getIssueTextElement(record, isEditable, issueState)
        is SectionElement -> getIssueSectionViewElement(record, other, isEditable, issueState, collaborators, key)
        is ChoiceElement -> getChoiceElement(record, true)
        is DateElement -> getDateElement(record)
        is RecordLinkElement -> getRecordLinkViewElement(record, isEditable, issueState)
        is PhotoElement -> getPhotoElement(record, isEditable, issueState, collaborators)
        is DynamicElement -> getDynamicElement(record)
        is ClassificationElement -> getClassificationElement(record, false, true)
        else -> null
    }
}

/**
 * Form title keys always give a TitleFormElement, even when empty. Other text gives a
 * TextFormElement unless the state counts as read and the value is "", in which case null hides
 * the row. isIssueState is false in read state and null otherwise.
 */
internal fun TextElement.getIssueTextElement(
    record: Record,
    isEditable: Boolean,
    issueState: IssueState
): FormElement? {
    val value = getDisplayValue(record)
    val isRead = issueState.isRead()

    return when {
        record.form.titleKeys.contains(key) ->
            TitleFormElement(
                key = key, value = value, hidden = isHidden, isRequired = isRequired, label = label,
                isEditable = isEditable
            )
        !issueState.isRead() || value != "" ->
            TextFormElement(
                label = label, key = key, value = value, hidden = isHidden, isRequired = isRequired,
                isIssueState = if (isRead) false else null, isEditable = isEditable
            )
        else -> null
    }
}

fun SectionElement.getIssueSectionViewElement(
    record: Record,
    other: List<FormElement>,
    isEditable: Boolean,
    issueState: IssueState,
    collaborators: MapFormElementCollaborators,
    key: FormElement
): FormElement? {
    // Map all elements in the section to their respective FormElement representations. Filter out any null values.
    val elements = elements
        .mapNotNull { it.getElementsAndValuesView(key, record, other, isEditable, issueState, collaborators) }
        .toMutableList()

    // Special case for title section, where we want to display the title as the first element.
    if (dataName == "title_section") {
        // Unlike the create/edit builder, the key element is prepended here in every state, not
        // only Edit.
        elements.add(0, key)
    }

    // Special case for issue_type_section, where we want to add all other elements at the end.
    if (dataName == "issue_type_section") {
        elements.addAll(other)
    }

    /**
     * Special case for View and Add Photo: the first PhotoFormElement is rebuilt with the
     *  section's key and the current issueState.
     */
    if (dataName == "photo" && issueState.isRead()) {
        // If no child is a PhotoFormElement, the code falls through and the section, including the
        // appended extra elements, is built by the displayMode handling below.
        elements.addAll(other)
        val photoFormElement = elements.filterIsInstance<PhotoFormElement>().firstOrNull { true }

        photoFormElement?.let {
            // The cast to PhotoValue throws ClassCastException if the child's value is another
            // type. The rebuilt element takes the section's key, hidden and required flags instead
            // of the child's.
            return PhotoFormElement(
                photoQuality = record.form.photoQuality,
                element = (it.formElementValue as PhotoValue).element,
                key = this.key,
                value = it.formElementValue as PhotoValue,
                hidden = isHidden,
                record = record,
                isRequired = isRequired,
                isEditable = isEditable,
                issueState = issueState,
                attachmentsRepository = collaborators.attachmentsRepository
            )
        }
    }

    // Special case for Resolution section
    if (dataName == "resolution") {
        // Because this check runs before displayMode, a "resolution" section is always inline. Its
        // extra elements go first, and the view entry point passes an empty list here.
        elements.addAll(0, other)
        return SectionInlineFormElement(
            key = this.key,
            value = elements,
            isEditable = isEditable,
            label = label,
            hidden = isHidden,
            isRequired = isRequired
        )
    }


    // Decide how to display the section based on its display mode.
    return when (displayMode) {
        // An unknown displayMode falls to null, which drops the whole section from its parent
        // list.
        DisplayMode.Inline.mode -> SectionInlineFormElement(
            key = this.key,
            value = elements,
            isEditable = isEditable,
            label = label,
            hidden = isHidden,
            isRequired = isRequired
        )
        // Drill-down sections take the section's hidden flag after creation.
        DisplayMode.Drill_Down.mode -> createSectionDrillDownElement(elements).apply {
            this.hidden = this@getIssueSectionViewElement.isHidden
        }
        else -> null
    }
}



/**
 * Create/edit counterpart of the view builder. Children are built recursively with the same extra
 * element, key and issueState. The single extra element is appended to an issue_type_section and
 * put first in a resolution section.
 */
fun SectionElement.getIssueSectionElement(
    record: Record,
    other: FormElement,
    showDefault: Boolean,
    isEditable: Boolean,
    collaborators: MapFormElementCollaborators,
    key: FormElement,
    issueState: IssueState,
): FormElement? {
    val elements = this.elements
        .mapNotNull {
            it.getIssueElementsAndValues(
                record = record,
                other = other,
                showDefault = showDefault,
                collaborators = collaborators,
                key = key,
                issueState = issueState
            )
        }
        .toMutableList()


    if (dataName == "issue_type_section") {
        elements.add(other)
    }

    // The key element is prepended only in Edit state, so a newly created record's title section
    // has no key row.
    if (dataName == "title_section" && issueState == IssueState.Edit) {
        elements.add(0, key)
    }


    if (dataName == "resolution") {
        elements.add(0, other)
        return SectionInlineFormElement(
            key = this.key,
            value = elements,
            isEditable = isEditable,
            label = label,
            hidden = isHidden,
            isRequired = isRequired
        )
    }

    // Unknown displayMode values return null and the section is dropped by the caller.
    return when (displayMode) {
        DisplayMode.Inline.mode -> SectionInlineFormElement(
            key = this.key,
            value = elements,
            isEditable = isEditable,
            label = label,
            hidden = isHidden,
            isRequired = isRequired
        )
        DisplayMode.Drill_Down.mode -> createSectionDrillDownElement(elements).apply {
            this.hidden = this@getIssueSectionElement.isHidden
        }
        else -> null
    }
}


/**
 * Builds a picker for a choice field; options map each choice value to its label. image and
 * selectType follow the data name: "priority" gets the flag icon with Default selection,
 * "issue_type" the warning icon with single searchable selection, and others no icon with Default.
 */
fun ChoiceElement.getIssueChoiceElement(record: Record, showDefault: Boolean, isEditable: Boolean): FormElement? {
    // The stored choice value is the key of selectableValues. A missing form value gives "".
    val currentValue = (record.formValues.getFormValue(this) as? ChoiceValue)?.columnValue.orEmpty()
    val defaultValue = defaultValue ?: ""
    val selectableValues = choices.associate { it.value to it.label }
    val defaultImage = getImage()
    val drawableResId = getChoiceType()

    return ClassificationFormElement(
        label = label,
        options = selectableValues,
        image = defaultImage,
        defaultValue = defaultValue,
        selectType = drawableResId,
        showDefault = showDefault,
        isEditable = isEditable,
        key = key,
        value = currentValue,
        hidden = isHidden,
        isRequired = isRequired
    )
}

/**
 * Returns null in read-only states, when there is no display text, or when the value is not a
 * RecordLinkValue. Only the first link is used. A null linked record or rowID gives null, and an
 * empty link list makes first() throw NoSuchElementException.
 */
fun RecordLinkElement.getRecordLinkViewElement(
    record: Record,
    isEditable: Boolean,
    state: IssueState
): FormElement? {
    if(state.isReadOnly()) return null

    val displayValue = getDisplayValue(record)
    val formValue = record.formValues.getFormValue(this) as? RecordLinkValue

    if(displayValue.isNotEmpty() && formValue != null) {
        val recordLinkRowId = formValue.recordLinks.first().record?.rowID ?: return null

        return NewRecordLinkElement(
            label = label,
            recordTitle = displayValue,
            allowUpdatingRecords = allowsUpdating(),
            isEditable = isEditable,
            key = key,
            value = recordLinkRowId,
            hidden = isHidden,
            isRequired = isRequired,
            valueArray = formValue
        )
    }
    return null
}

/**
 * Data names other than "priority" and "issue_type" get no icon.
 */
fun Element.getImage(): Int? {
    return when (dataName) {
        ChoiceType.Priority.type -> R.drawable.ic_flag
        ChoiceType.IssueType.type -> R.drawable.ic_warning
        else -> null
    }
}

/**
 * Only "issue_type" uses SearchSingleClassification; "priority" and every other data name use
 * Default.
 */
fun Element.getChoiceType(): ClassificationType {
    return when (dataName) {
        ChoiceType.Priority.type -> ClassificationType.Default
        ChoiceType.IssueType.type -> ClassificationType.SearchSingleClassification
        else -> ClassificationType.Default
    }
}
