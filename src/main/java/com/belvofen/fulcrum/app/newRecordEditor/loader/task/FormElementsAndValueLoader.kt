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

class FormElementsAndValueLoader(
  private val recordsRepository: RecordsInDatabase,
  private val memberShipRepository: MemberShipRepository,
  private val attachmentsRepository: AttachmentsRepository,
  private val tasksRepository: TasksRepository,
  var isLinkedIssueHidden: Boolean = false
) : FormElementsLoader {

  /**
   * Returns an empty list when no record has this id. Otherwise the header elements are built
   * once, in the order project (if any), assigned, status, link (if any), and passed along with
   * each top-level form element. Elements that map to null are dropped.
   */
  override fun getFormElements(id: Long): List<FormElement> {
    val recordById = recordsRepository.getRecordById(id)
    val result = arrayListOf<FormElement>()
    return if (recordById == null)
      result
    else {
      val projectAndValues = arrayListOf<FormElement>()
      val project = createProject(recordById)
      if (project != null)
        projectAndValues.add(project)
      projectAndValues.add(createAssignedFormElement(recordById))
      projectAndValues.add(createStatusElement(recordById))
      val formLinkElement = createFormLinkElement(recordById)
      if (formLinkElement != null)
        projectAndValues.add(formLinkElement)

      recordById.formValues.elements
        .mapNotNull {
          getElementsAndValues(
            it,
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

  private fun createIDElement(record: Record): FormElement {
    return KeyFormElement("", record.recordKey ?: EMPTY)

  }

  private fun createStatusElement(record: Record): FormElement {
    // Maps each option value to its label; a repeated value keeps the last label.
    val options = record.form.statusElement.options.map { option ->
      option.value to option.label
    }.toMap()
    val recordStatus = record.recordStatus
    val statusValue = record.statusValue.displayValue ?: EMPTY
    val stateHidden = record.form.statusElement.isHidden
    return StatusFormElement(options, recordStatus, statusValue, stateHidden)
  }

  private fun createProject(record: Record) = record.project?.let { project ->
    ProjectFormElement(project.remoteID, project.name)
  }

  private fun createAssignedFormElement(record: Record): FormElement {
    // Three cases: unassigned gives an empty id and name, the active user is taken from the
    // account, and anyone else is looked up as a membership of the active account.
    return when {
      record.assignedTo == null -> AssignedFormElement(null, EMPTY, EMPTY)
      Account.getActiveAccount().userID == record.assignedTo -> {
        Account.getActiveAccount().let {
          AssignedFormElement(it.imageSmallPath, it.userID, it.userName)
        }
      }
      else -> {
        val remoteId = record.assignedTo
        val member = memberShipRepository.getMemberShipByIdMember(Account.getActiveAccount().rowID.toString(), remoteId)
        AssignedFormElement(member?.imageUrl, remoteId, getFullNameMemberShip(member))
      }
    }
  }

  private fun getFullNameMemberShip(member: Membership?): String =
          if (member == null) EMPTY else "${member.firstName ?: EMPTY} ${member.lastName ?: EMPTY}"


  private fun createFormLinkElement(record: Record): FormElement? {
    // isLinkedIssueHidden is mutable and read on every call, so changing it affects later loads.
    return if (isLinkedIssueHidden)
      null
    else {
      val linkedIssue = tasksRepository.getLinkedIssue(record.remoteID, Account.getActiveAccount())

      if (linkedIssue == null)
        null
      else
        FormLinkElement(linkedIssue.rowID.toString(), linkedIssue.title)
    }
  }

  companion object {
    const val LINE_BREAK = "\n"
    const val SPACE = " "
    const val EMPTY = ""
    const val metadataSection = "editable"
    const val descriptionDataName = "description"
    const val META_DATA_APP_LINK = "applink"
  }

}
