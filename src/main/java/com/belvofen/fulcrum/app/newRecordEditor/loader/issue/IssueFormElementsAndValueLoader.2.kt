package com.belvofen.fulcrum.app.newRecordEditor.loader.issue

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationType
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.NewRecordLinkElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.PhotoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionInlineFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TextFormElement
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
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.MapFormElementCollaborators
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.textual.text.TextElement

internal fun Element.getIssueElementsAndValues(
    record: Record,
    other: FormElement,
    showDefault: Boolean = false,
    collaborators: MapFormElementCollaborators,
    key: FormElement,
    issueState: IssueState
): FormElement? {
    // Only sections receive issueState. Text and photo children are always built with
    // IssueState.Default, and every branch here is editable.
    return when (this) {
        is TextElement -> getIssueTextElement(record, true, IssueState.Default)
        is ChoiceElement -> getIssueChoiceElement(record, showDefault, true)
        is SectionElement -> getIssueSectionElement(record, other, showDefault, true, collaborators, key, issueState)
        is PhotoElement -> getPhotoElement(this, record, true, IssueState.Default, collaborators)
        is ClassificationElement -> getClassificationElement(this, record, true, showDefault)
        else -> null
    }
}

internal fun Element.getElementsAndValuesView(
    key: FormElement,
    record: Record,
    other: List<FormElement>,
    isEditable: Boolean = true,
    issueState: IssueState,
    collaborators: MapFormElementCollaborators
): FormElement? {
    // Types not listed here give null, and the section builders drop them through mapNotNull.
    return when (this) {
        is TextElement -> getIssueTextElement(record, isEditable, issueState)
        is SectionElement -> getIssueSectionViewElement(record, other, isEditable, issueState, collaborators, key)
        is ChoiceElement -> getChoiceElement(this, record, true)
        is DateElement -> getDateElement(this, record)
        is RecordLinkElement -> getRecordLinkViewElement(record, isEditable, issueState)
        is PhotoElement -> getPhotoElement(this, record, isEditable, issueState, collaborators)
        is DynamicElement -> getDynamicElement(this, record)
        is ClassificationElement -> getClassificationElement(this, record, false, true)
        else -> null
    }
}

internal fun TextElement.getIssueTextElement(
    record: Record,
    isEditable: Boolean,
    issueState: IssueState
): FormElement? {
    val value = getDisplayValue(this, record)
    val isRead = issueState.isRead()

    return when {
        // The title check comes first, so a title key always gets a TitleFormElement, even when
        // its value is empty in a read state.
        record.form.titleKeys.contains(key) ->
            TitleFormElement(
                key = key, value = value, isHidden = isHidden, isRequired = isRequired, label = label,
                isEditable = isEditable
            )
        // Outside a read state an empty text field is still shown. In a read state an empty value
        // gives null and the field is left out.
        !issueState.isRead() || value != "" ->
            TextFormElement(
                label = label, key = key, value = value, isHidden = isHidden,
                allowsMultipleLines = false, lockValuePostPrefilled = if (isRead) false else null, isEnabled = isEditable,
                allowPreFilledEdit = false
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
        // Index 0 puts the key ahead of every child of the section.
        elements.add(0, key)
    }

    // Special case for issue_type_section, where we want to add all other elements at the end.
    if (dataName == "issue_type_section") {
        // other goes after the section's own children, in its own order.
        elements.addAll(other)
    }

    /**
     * Special case for View and Add Photo: the first PhotoFormElement is rebuilt with the
     *  section's key and the current issueState.
     */
    if (dataName == "photo" && issueState.isRead()) {
        // other is appended before the search, so a photo in other is used only when the section
        // has none of its own. The result replaces the whole section. With no photo, the flow
        // falls through to the checks below.
        elements.addAll(other)
        val photoFormElement = elements.filterIsInstance<PhotoFormElement>().firstOrNull { true }

        photoFormElement?.let {
            return PhotoFormElement(
                photoQuality = record.form.photoQuality,
                element = (it.formElementValue as PhotoValue).element,
                key = this.key,
                value = it.formElementValue as PhotoValue,
                isHidden = isHidden,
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
        // Resolution sections are always inline and view-only, whatever displayMode says, and
        // other comes first.
        elements.addAll(0, other)
        return SectionInlineFormElement(
            key = this.key,
            elements = elements,
            isEnabled = isEditable,
            label = label,
            isViewOnly = true,
            isIssue = true,
            isHidden = isHidden,
            isRequired = isRequired
        )
    }


    // Decide how to display the section based on its display mode.
    return when (displayMode) {
        // An unknown displayMode gives null, so the caller drops the section.
        DisplayMode.Inline.mode -> SectionInlineFormElement(
            key = this.key,
            elements = elements,
            isEnabled = isEditable,
            label = label,
            isHidden = isHidden,
            isRequired = isRequired
        )
        DisplayMode.Drill_Down.mode -> createSectionDrillDownElement(this, elements).apply {
            // The label is needed because inside apply, this refers to the drill-down element. The
            // builder's own isHidden is replaced by the section's.
            this.isHidden = this@getIssueSectionViewElement.isHidden
        }
        else -> null
    }
}



fun SectionElement.getIssueSectionElement(
    record: Record,
    other: FormElement,
    showDefault: Boolean,
    isEditable: Boolean,
    collaborators: MapFormElementCollaborators,
    key: FormElement,
    issueState: IssueState,
): FormElement? {
    // Nested sections get the same other and key. Children are always editable here, whatever
    // isEditable is.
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

    // Unlike the view builder, the key is added only in the Edit state.
    if (dataName == "title_section" && issueState == IssueState.Edit) {
        elements.add(0, key)
    }


    if (dataName == "resolution") {
        // The resolution section returns before displayMode is checked, so it is always inline and
        // view-only.
        elements.add(0, other)
        return SectionInlineFormElement(
            key = this.key,
            elements = elements,
            isEnabled = isEditable,
            label = label,
            isViewOnly = true,
            isIssue = true,
            isHidden = isHidden,
            isRequired = isRequired
        )
    }

    return when (displayMode) {
        DisplayMode.Inline.mode -> SectionInlineFormElement(
            key = this.key,
            elements = elements,
            isEnabled = isEditable,
            label = label,
            isHidden = isHidden,
            isRequired = isRequired
        )
        DisplayMode.Drill_Down.mode -> createSectionDrillDownElement(this, elements).apply {
            this.isHidden = this@getIssueSectionElement.isHidden
        }
        else -> null
    }
}


fun ChoiceElement.getIssueChoiceElement(record: Record, showDefault: Boolean, isEditable: Boolean): FormElement? {
    // A missing form value shows as an empty string.
    val currentValue = record.formValues.getFormValue(this)?.displayValue.orEmpty()
    val defaultValue = defaultValue ?: ""
    val label = label
    // If two choices share a value, the later label wins.
    val selectableValues = choices.associate { it.value to it.label }
    val defaultImage = getImage()
    val drawableResId = getChoiceType()

    return ClassificationFormElement(
        label = label,
        selectableValues = selectableValues,
        defaultImage = defaultImage,
        defaultValue = defaultValue,
        type = drawableResId,
        showDetail = showDefault,
        isEditable = isEditable,
        key = key,
        currentValue = currentValue,
        isHidden = isHidden,
        isRequired = isRequired
    )
}

fun RecordLinkElement.getRecordLinkViewElement(
    record: Record,
    isEditable: Boolean,
    state: IssueState
): FormElement? {
    // Read-only states never show a record link.
    if(state.isReadOnly()) return null

    val displayValue = getDisplayValue(this, record)
    val formValue = record.formValues.getFormValue(this) as? RecordLinkValue

    // Both are needed: a value with no display text, or text with no RecordLinkValue, gives null.
    if(displayValue.isNotEmpty() && formValue != null) {
        // recordLinks must not be empty, or first() throws. A missing record or rowID drops the
        // element.
        val recordLinkRowId = formValue.recordLinks.first().record?.rowID ?: return null

        return NewRecordLinkElement(
            label = label,
            currentValue = displayValue,
            allowsUpdating = allowsUpdating(),
            isEnabled = isEditable,
            key = key,
            linkedRowId = recordLinkRowId,
            isHidden = isHidden,
            isRequired = isRequired,
            formElementValue = formValue
        )
    }
    return null
}

/**
 * Only the Priority and IssueType data names get an icon. Every other name gets null.
 */
fun Element.getImage(): Int? {
    return when (dataName) {
        ChoiceType.Priority.type -> R.drawable.ic_flag
        ChoiceType.IssueType.type -> R.drawable.ic_warning
        else -> null
    }
}

/**
 * Only IssueType gets the searchable single-choice type. Everything else falls back to Default.
 */
fun Element.getChoiceType(): ClassificationType {
    return when (dataName) {
        ChoiceType.Priority.type -> ClassificationType.Default
        ChoiceType.IssueType.type -> ClassificationType.SearchSingleClassification
        else -> ClassificationType.Default
    }
}
