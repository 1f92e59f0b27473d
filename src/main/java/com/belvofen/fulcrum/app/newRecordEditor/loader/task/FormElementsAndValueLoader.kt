/*
 * Builds the editor's list of form elements for one stored record and holds the per-element
 * converters it relies on. getFormElements loads the record, builds the metadata elements
 * (project, assignee, status, linked issue), then maps each top-level form element through
 * getElementsAndValues, which dispatches by element type to the converters below; any element that
 * yields null is dropped. The metadata list is handed only to a top-level section whose data name
 * is "editable", and the record key element only to a "title_description" section. Linked-app
 * elements carry save and reset callbacks that write link changes into the record's dynamic value
 * or roll them back.
 */
package com.belvofen.fulcrum.app.newRecordEditor.loader.task

import com.belvofen.fulcrum.app.newRecordEditor.formElements.AssignedFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormLinkElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.KeyFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ProjectFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.MemberShipRepository
import com.belvofen.fulcrum.model.Membership
import com.belvofen.fulcrum.model.Record
import com.belvofen.fulcrum.model.RecordsInDatabase
import com.belvofen.fulcrum.model.TasksRepository
import com.belvofen.fulcrum.model.attachments.AttachmentsRepository
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.formElements.AddressFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.CheckboxFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ChoiceFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ClassificationType
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DateFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DescriptionFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.DynamicFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.LinkedAppFormAttributes
import com.belvofen.fulcrum.app.newRecordEditor.formElements.LinkedAppFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.NewRecordLinkElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.PhotoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionDrillDownFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionInlineFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TextFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.TitleFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.VideoFormElement
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.getImage
import com.belvofen.fulcrum.model.Form
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.SectionElement
import com.belvofen.fulcrum.model.field.address.AddressElement
import com.belvofen.fulcrum.model.field.address.AddressValue
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoElement
import com.belvofen.fulcrum.model.field.attachment.photo.PhotoValue
import com.belvofen.fulcrum.model.field.attachment.record.RecordAttachmentElement
import com.belvofen.fulcrum.model.field.attachment.video.VideoElement
import com.belvofen.fulcrum.model.field.attachment.video.VideoValue
import com.belvofen.fulcrum.model.field.checkbox.CheckboxElement
import com.belvofen.fulcrum.model.field.checkbox.CheckboxValue
import com.belvofen.fulcrum.model.field.choice.ChoiceElement
import com.belvofen.fulcrum.model.field.classification.ClassificationElement
import com.belvofen.fulcrum.model.field.dynamic.DynamicElement
import com.belvofen.fulcrum.model.field.dynamic.DynamicValue
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkElement
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue
import com.belvofen.fulcrum.model.field.temporal.date.DateElement
import com.belvofen.fulcrum.model.field.temporal.date.DateValue
import com.belvofen.fulcrum.model.field.textual.text.TextElement

/**
 * Repositories are read only while the list is built; isLinkedIssueHidden is mutable, so setting
 * it before a call to getFormElements suppresses the linked-issue element.
 */
class FormElementsAndValueLoader(
  private val recordsRepository: RecordsInDatabase,
  private val memberShipRepository: MemberShipRepository,
  private val attachmentsRepository: AttachmentsRepository,
  private val tasksRepository: TasksRepository,
  var isLinkedIssueHidden: Boolean = false
) : FormElementsLoader {

  /**
   * Returns an empty list when no record has this id, otherwise one element per convertible
   * top-level form element, in form order.
   */
  override fun getFormElements(id: Long): List<FormElement> {
    val recordById = recordsRepository.getRecordById(id)
    val result = arrayListOf<FormElement>()
    return if (recordById == null)
      result
    else {
      // Metadata elements are collected first but are not returned directly; they reach the output
      // only inside an "editable" section.
      val projectAndValues = arrayListOf<FormElement>()
      // Project and linked issue are optional and skipped when absent, while assignee and status
      // are always added, so the list holds two to four entries.
      val project = createProject(recordById)
      if (project != null)
        projectAndValues.add(project)
      projectAndValues.add(createAssignedFormElement(recordById))
      projectAndValues.add(createStatusElement(recordById))
      val formLinkElement = createFormLinkElement(recordById)
      if (formLinkElement != null)
        projectAndValues.add(formLinkElement)

      // This mapNotNull is the last expression of the else branch and so is the method's result.
      recordById.formValues.elements
        .mapNotNull {
          // A fresh key element and collaborator bundle are built for every top-level element.
          it.getElementsAndValues(
            createIDElement(
              recordById
            ),
            recordById,
            projectAndValues,
            MapFormElementCollaborators(attachmentsRepository)
          )
        }

    }
  }

  /**
   * Label is empty and a missing record key becomes the empty string, with both boolean flags
   * false.
   */
  private fun createIDElement(record: Record): FormElement {
    return KeyFormElement("", record.recordKey ?: EMPTY, false, false)

  }

  /**
   * Options map status value to status label; with duplicate values toMap keeps the last label
   * seen.
   */
  private fun createStatusElement(record: Record): FormElement {
    val options = record.form.statusElement.options.map { option ->
      option.value to option.label
    }.toMap()
    val recordStatus = record.recordStatus
    // A status value without a display value shows as empty text.
    val statusValue = record.statusValue.displayValue ?: EMPTY
    val stateHidden = record.form.statusElement.isHidden
    return StatusFormElement(options, recordStatus, statusValue, stateHidden, false)
  }

  /**
   * Returns null when the record has no project, which getFormElements then leaves out.
   */
  private fun createProject(record: Record) = record.project?.let { project ->
    ProjectFormElement(project.remoteID, project.name)
  }

  /**
   * Three cases: unassigned gives empty id and name; assigned to the signed-in user uses the
   * active account's own image, id and name; anyone else is looked up among memberships.
   */
  private fun createAssignedFormElement(record: Record): FormElement {
    return when {
      record.assignedTo == null -> AssignedFormElement(null, EMPTY, EMPTY)
      Account.getActiveAccount().userID == record.assignedTo -> {
        Account.getActiveAccount().let {
          AssignedFormElement(it.imageSmallPath, it.userID, it.userName)
        }
      }
      else -> {
        val remoteId = record.assignedTo
        // Membership is looked up by the active account's row id as a string together with the
        // assignee's remote id; if none is found the image is null and the name empty.
        val member = memberShipRepository.getMemberShipByIdMember(Account.getActiveAccount().rowID.toString(), remoteId)
        AssignedFormElement(member?.imageUrl, remoteId, getFullNameMemberShip(member))
      }
    }
  }

  /**
   * Joins first and last name with one space, turning a missing part into empty text, so a member
   * with only a first name gets a trailing space.
   */
  private fun getFullNameMemberShip(member: Membership?): String =
          if (member == null) EMPTY else "${member.firstName ?: EMPTY} ${member.lastName ?: EMPTY}"


  /**
   * Null when linked issues are hidden or the task repository finds no issue linked to this record
   * for the active account.
   */
  private fun createFormLinkElement(record: Record): FormElement? {
    return if (isLinkedIssueHidden)
      null
    else {
      // The row id becomes the element's string key and the issue title its text.
      val linkedIssue = tasksRepository.getLinkedIssue(record.remoteID, Account.getActiveAccount())

      if (linkedIssue == null)
        null
      else
        FormLinkElement(linkedIssue.rowID.toString(), linkedIssue.title)
    }
  }

  /**
   * Shared string constants; metadataSection, descriptionDataName and META_DATA_APP_LINK equal the
   * literals matched in the section, text and dynamic converters.
   */
  companion object {
    const val LINE_BREAK = "\n"
    const val SPACE = " "
    const val EMPTY = ""
    const val metadataSection = "editable"
    const val descriptionDataName = "description"
    const val META_DATA_APP_LINK = "applink"
  }

}

/**
 * Converts one form element into its editor element, or null when the type is not handled or the
 * converter declines; key is the record key element passed down for title sections and others the
 * metadata list for the editable section.
 */
fun Element.getElementsAndValues(
    key: FormElement,
    record: Record,
    others: List<FormElement> = listOf(),
    collaborators: MapFormElementCollaborators
): FormElement? {
    var elementValue: FormElement? = null
    // Photos and videos are always built editable in the default issue state; classifications are
    // built read-only with showDefault set.
    when (val element = this) {
        is TextElement -> elementValue = element.getTextElement(record)
        is ChoiceElement -> elementValue = element.getChoiceElement(record)
        is DateElement -> elementValue = element.getDateElement(record)
        is SectionElement -> elementValue = element.getSectionElement(record, others, collaborators, key)
        is RecordAttachmentElement -> elementValue = element.getRecordAttachmentElement(record)
        is PhotoElement -> elementValue = element.getPhotoElement(record, true, IssueState.Default, collaborators)
        is VideoElement -> elementValue = element.getVideoElement(record, true, IssueState.Default, collaborators)
        is RecordLinkElement -> elementValue = element.getRecordLinkElement(record)
        is DynamicElement -> {
            // A dynamic element whose data name is "applink" becomes a linked-app element; every
            // other dynamic element becomes a generic dynamic element.
            elementValue = when (element.dataName) {
                "applink" -> element.getLinkedAppElement(record)
                else -> element.getDynamicElement(record)
            }
        }

        is ClassificationElement -> elementValue = element.getClassificationElement(record, false, true)
        else -> {

        }
    }
    // Any type not listed above, such as an address element, falls to the empty else branch and
    // returns null here.
    return elementValue
}

/**
 * The element is built when a value is stored or showDefault is false; with showDefault true and
 * no stored value it returns null, which is the case for the dispatcher's call.
 */
fun ClassificationElement.getClassificationElement(
    record: Record,
    isEditable: Boolean,
    showDefault: Boolean
): FormElement? {
    val value = record.formValues.getFormValue(this)
    // A null default becomes empty text and also stands in for the shown value when nothing is
    // stored.
    val defaultValue = defaultValue ?: ""
    return when {
        value != null || !showDefault ->
            ClassificationFormElement(
                label = label,
                options = items.associate { it.value to it.label },
                image = getImage(),
                defaultValue = defaultValue,
                selectType = ClassificationType.SearchSingleClassification,
                false,
                isEditable = isEditable,
                key = key,
                value = if (value != null) value.displayValue else defaultValue,
                hidden = isHidden,
                isRequired = isRequired
            )
        else -> null
    }
}

/**
 * Builds the linked-app element from the record-link child of a dynamic value; the save callback
 * re-resolves that child at save time, creates an empty link value if there is none, replaces all
 * links with the updated list, writes it back and returns the dynamic value.
 */
fun DynamicElement.getLinkedAppElement(record: Record): FormElement? {
    // Returns null when no dynamic value is stored for this element.
    val value = record.formValues.getFormValue(this) as? DynamicValue ?: return null
    // Precondition: the dynamic value must contain a record-link child, since first throws
    // NoSuchElementException when none matches.
    val element = value.dynamicElements.first { it is RecordLinkElement }
    // Captured here at load time; the reset callback compares against these initial links.
    val elementValue = value.resolveChildValue(element) as? RecordLinkValue
    // A missing child value shows as no links.
    val values = elementValue?.recordLinks ?: emptyList()
    val app = (element as RecordLinkElement).form

    // New child records can be created only when the linked app exists and is not deleted.
    val canCreateChild = !(app == null || app.deletedAt != null)
    // Required-field detection searches nested sections too, through hasRequiredElements.
    val hasRequiredElements = app != null && app.hasRequiredElements()
    // With no RecordLinkValue at load time, the reset callback treats the initial links as empty.
    return LinkedAppFormElement(
        value = values,
        label = element.label,
        key = this.key,
        hidden = this.isHidden,
        isRequired = this.isRequired,
        onSaveValueResult = { updatedList ->
            val resolvedValue = value.resolveChildValue(element)
            val linkedAppValue = (resolvedValue as? RecordLinkValue)
                ?: RecordLinkValue(element as RecordLinkElement)
            linkedAppValue.recordLinks.clear()
            updatedList.forEach { newItem ->
                linkedAppValue.addRecordLink(
                    newItem
                )
            }
            value.updateChildValue(linkedAppValue, element)
            value
        },
        onResetValueResult = { newList, removedItems ->
            (elementValue ?: RecordLinkValue(element as RecordLinkElement)).let { valueData ->
                // Records that were not linked initially are deleted again
                newList.forEach { recordValue ->
                    if (valueData.recordLinks.none { it.recordIdentifier == recordValue.recordIdentifier }) {
                        // A record linked during this edit but absent from the initial links is
                        // deleted and its form's record count lowered by one.
                        recordValue.record.deleteWithTransaction()
                        recordValue.record.form.decrementRecordCount()
                    }
                }
                // Every initially linked record is saved again; those whose ids are in
                // removedItems first get their row id reset.
                valueData.recordLinks.forEach {
                    if (removedItems.contains(it.recordIdentifier)) {
                        it.record.resetRowID()
                    }
                    it.record.saveWithTransaction()
                }
            }
        },
        formAttributes = LinkedAppFormAttributes(
            app?.rowID,
            hasRequiredElements,
            canCreateChild,
        ),
    )
}

/**
 * Returns null when nothing is stored for this element; otherwise the child list shows only the
 * checkbox children, since getDynamicElements drops every other type.
 */
fun DynamicElement.getDynamicElement(record: Record): FormElement? {
    val value = record.formValues.getFormValue(this)
    return if (value != null) {
        // Unchecked cast: a stored value of another type throws ClassCastException.
        val dynamicValue = value as DynamicValue
        DynamicFormElement(
            label = label,
            json = dynamicValue.json,
            elementList = dynamicValue.dynamicElements,
            key = this.key,
            value = dynamicValue.dynamicElements
                .mapNotNull { getDynamicElements(dynamicValue, it) } as ArrayList<FormElement>,
            hidden = this.isHidden,
            isRequired = this.isRequired,
        )
    } else null

}

/**
 * Only checkbox children are converted; any other child type yields null and is skipped by the
 * caller.
 */
fun DynamicElement.getDynamicElements(value: DynamicValue, element: Element): FormElement? {
    return when (element) {
        is CheckboxElement -> element.getFormValue(value)
        else -> null
    }
}

/**
 * Reads the checkbox value from the dynamic value's map by this element's key; a missing entry
 * counts as unchecked.
 */
fun CheckboxElement.getFormValue(dynamicValue: DynamicValue): FormElement {
    val valueElement = dynamicValue.values[this.key] as CheckboxValue?
    val value = valueElement?.value ?: false

    return CheckboxFormElement(
        label = this.label,
        key = this.key,
        value = value,
        hidden = this.isHidden,
        isRequired = this.isRequired,
    )
}

/**
 * Returns the stored value's display text, or empty text when that text is null; with no stored
 * value it falls back to the element's default, then to empty text.
 */
fun Element.getDisplayValue(record: Record): String { return (if (record.formValues.getFormValue(this) != null) {
    record.formValues.getFormValue(this)!!.displayValue ?: return ""
} else defaultValue ?: return "") }

/**
 * Chosen in order: a field whose key is among the form's title keys becomes an editable title, a
 * field with data name "description" becomes a description, and any other becomes plain text.
 */
fun TextElement.getTextElement(
    record: Record
): FormElement? {
    val value = getDisplayValue(record)
    return if (record.form.titleKeys.contains(key)) {
        TitleFormElement(
            key,
            value,
            isHidden,
            isRequired,
            isEditable = true
        )
    } else if (this.dataName == "description") {
        // An empty description is left out of the editor entirely, unlike empty title or plain
        // text fields.
        if (value.isNotEmpty()) {
            DescriptionFormElement(
                key,
                value,
                isHidden,
                isRequired,
            )
        } else {
            null
        }
    } else {
        TextFormElement(
            label,
            key,
            value,
            isHidden,
            isRequired,
        )
    }
}

/**
 * Left out when the display value is empty unless showDefault is set; options are the choice
 * values only, not their labels.
 */
fun ChoiceElement.getChoiceElement(
    record: Record,
    showDefault: Boolean = false
): FormElement? {
    return if (getDisplayValue(record).isNotEmpty() || showDefault) {
        ChoiceFormElement(
            label = label,
            options = choices.map { it.value },
            key = key,
            showDefault = showDefault,
            value = getDisplayValue(record),
            hidden = isHidden,
            isRequired = isRequired,
        )
    } else null
}

fun DateElement.getDateElement(
    record: Record
): FormElement? {
    // The element holds the stored date (DateUtils.VALUE_FORMAT). Empty dates are omitted.
    val value = (record.formValues.getFormValue(this) as? DateValue)?.toJSON().orEmpty()
    // A date field with nothing stored produces null and is not shown.
    return if (value.isNotEmpty())
        DateFormElement(
            label,
            key,
            value,
            isHidden,
            isRequired
        )
    else null
}

/**
 * A missing value is replaced by an empty photo value, so the photo field is always shown; a null
 * isEditable counts as editable.
 */
fun PhotoElement.getPhotoElement(
    record: Record,
    isEditable: Boolean? = true,
    issueState: IssueState,
    collaborators: MapFormElementCollaborators,
): FormElement {
    // Form photo quality and the shared attachments repository are handed to the element.
    val photoValue =
        (record.formValues.getFormValue(this) as? PhotoValue) ?: PhotoValue(element = this)
    return PhotoFormElement(
        photoQuality = record.form.photoQuality,
        element = this,
        key = this.key,
        value = photoValue,
        hidden = isHidden,
        record = record,
        isRequired = isRequired,
        isEditable = isEditable ?: true,
        issueState = issueState,
        attachmentsRepository = collaborators.attachmentsRepository,
    )
}

fun VideoElement.getVideoElement(
    record: Record,
    isEditable: Boolean,
    issueState: IssueState,
    collaborators: MapFormElementCollaborators,
): FormElement {
    // With nothing stored an empty video value is used, so the video field, like photos, is always
    // present.
    val videoValue = if (record.formValues.getFormValue(this) != null) {
        record.formValues.getFormValue(this)
    } else VideoValue(this, null)
    // The stored value is cast to VideoValue; a stored value of another type throws
    // ClassCastException.
    return VideoFormElement(
        element = this,
        key = this.key,
        value = videoValue as VideoValue,
        hidden = isHidden,
        record = record,
        isRequired = isRequired,
        isEditable = isEditable,
        issueState = issueState,
        attachmentsRepository = collaborators.attachmentsRepository
    )
}

/**
 * Returns null when no record-link value is stored or its display text is empty.
 */
fun RecordLinkElement.getRecordLinkElement(
    record: Record
): FormElement? {
    val value = getDisplayValue(record)
    val recordLinkValue = record.formValues.getFormValue(this) as? RecordLinkValue ?: return null
    return if (value.isNotEmpty()) {
        // The element's value is the row id of the first linked record only.
        NewRecordLinkElement(
            label = label,
            recordTitle = value,
            allowUpdatingRecords = allowsUpdating(),
            key = this.key,
            value = recordLinkValue.recordLinks.first().record.rowID,
            hidden = isHidden,
            isRequired = isRequired,
        )
    } else null
}

/**
 * Builds an address element from the display text with line breaks turned into spaces and every
 * literal "null" removed, so "Main St\nnull" becomes "Main St "; empty results give null.
 */
fun AddressElement.getAddressElement(
    record: Record
): FormElement? {
    val addressValue =
        getDisplayValue(record).replace("\n", " ").replace("null", "")
    return if (addressValue.isNotEmpty())
        // The unmodified display text and the stored address are also passed; the cast assumes a
        // stored AddressValue exists once the text is non-empty.
        AddressFormElement(
            label,
            addressValue,
            getDisplayValue(record),
            key = this.key,
            (record.formValues.getFormValue(this) as AddressValue).address,
            isHidden,
            isRequired,
        )
    else null
}

/**
 * Converts the section's children without passing others, so nested sections never receive the
 * metadata list.
 */
fun SectionElement.getSectionElement(
    record: Record,
    others: List<FormElement> = listOf(),
    collaborators: MapFormElementCollaborators,
    key: FormElement
): FormElement? {
    val elementsArray = elements.mapNotNull {
        it.getElementsAndValues(
            key = key,
            record = record,
            collaborators = collaborators
        )
    } as ArrayList<FormElement>

    // In a "title_description" section the record key element is placed first.
    if (dataName == "title_description") {
        elementsArray.add(0, key)
    }
    // In the "editable" section the metadata elements follow the section's own children.
    if (dataName == "editable") {
        elementsArray.addAll(others)
    }

    // Any display mode other than the two known strings makes the whole section, children
    // included, disappear from the editor.
    return when (displayMode) {
        DisplayMode.Inline.mode -> SectionInlineFormElement(
            key = this.key,
            value = elementsArray,
            hidden = this.isHidden,
            isRequired = this.isRequired,
        )

        DisplayMode.Drill_Down.mode -> createSectionDrillDownElement(elementsArray)
        else -> null
    }

}

/**
 * Wraps already converted children in a drill-down section that carries the section label.
 */
fun SectionElement.createSectionDrillDownElement(elements: List<FormElement>): FormElement {
    return SectionDrillDownFormElement(
        label,
        this.key,
        value = elements,
        hidden = this.isHidden,
        isRequired = this.isRequired,
    )
}

// Looks for a required element, descending into nested sections
private fun hasDeepRequiredElements(list: List<Element>?): Boolean {
    // A null or empty list has no required element.
    if (list.isNullOrEmpty()) return false
    var hasRequired = list.any { it.isRequired }
    if (!hasRequired) {
        // The next level is the children of every section in this list flattened together, so a
        // required field two sections deep is found on the second recursive call.
        hasRequired = hasDeepRequiredElements(list.filterIsInstance<SectionElement>().flatMap { it.elements })
    }
    return hasRequired
}

/**
 * True when any element of the form, at any section depth, is required.
 */
fun Form.hasRequiredElements(): Boolean {
    return hasDeepRequiredElements(this.elements)
}

fun RecordAttachmentElement.getRecordAttachmentElement(record: Record): FormElement? {
    // Record attachment fields always convert to null and so are never shown.
    return null
}
