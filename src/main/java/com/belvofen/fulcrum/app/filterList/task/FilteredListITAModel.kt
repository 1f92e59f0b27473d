/*
 * Turns Task and Issue records into one shared row model, FilteredListITAModel, so both kinds can
 * sit in the same filtered list. Each row is tagged with its FilteredListType. Each extension
 * copies fields across and maps the raw priority string through its own converter: convert for
 * tasks and convertIssue for issues. Priority text that matches no known name falls back to the
 * Empty value of that kind.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.model.Issue
import com.belvofen.fulcrum.model.Task

/**
 * Only the issue mapping sets createDate; task rows always carry null there.
 */
data class FilteredListITAModel(val listType:FilteredListType,
                                var title:String?,
                                var dueDate:String?,
                                val project: String?,
                                val projectId:Int?,
                                val assigned:String?,
                                val status:String?,
                                var priority:Priority,
                                var formId: Long,
                                var recordId: Long,
                                var remoteID: String,
                                var type: String,
                                val id: String?,
                                val createDate:Long?)

fun Task.createFilteredListTaskModel(): FilteredListITAModel {

    return FilteredListITAModel(listType = FilteredListType.TASK_TYPE,
        title = this.title,
        dueDate = this.dueDate,
        project = this.projectName,
        projectId = this.projectId,
        assigned = this.assignedTo,
        status = this.recordStatus,
        priority = convert(this.priority),
        formId = this.formId,
        recordId = this.rowID,
        remoteID = this.remoteID,
        type = this.type,
        id = this.id,
        createDate = null
    )
}

/**
 * For issues, dueDate holds the creation date string and assigned holds the creator, filled from
 * createdDate and createdBy.
 */
fun Issue.createFilteredListIssueModel(): FilteredListITAModel {
    return FilteredListITAModel(FilteredListType.ISSUE_TYPE,
        title = this.title,
        dueDate  = this.createdDate,
        project = this.projectName,
        projectId = this.projectId,
        assigned = this.createdBy,
        status = this.recordStatus,
        priority = convertIssue(this.priority),
        formId = this.formId,
        recordId = this.rowID,
        remoteID = this.remoteID,
        type = this.type,
        id = this.id,
        createDate = this.createDateLong
    )
}

fun convert(priority: String): Priority {
    // Matching is exact, case-sensitive equality with each priorityName, tried High, then Medium,
    // then Low.
    return if (priority == TaskPriority.High.priorityName) {
        TaskPriority.High
    } else if (priority == TaskPriority.Medium.priorityName) {
        TaskPriority.Medium
    } else if (priority == TaskPriority.Low.priorityName) {
        TaskPriority.Low
    } else if (priority == "") {
        TaskPriority.Empty
    } else {
        TaskPriority.Empty
    }
}

fun convertIssue(priority: String): Priority {
    // Same exact matching as convert, with Critical checked before High; unmatched or empty text
    // yields IssuePriority.Empty.
    return if (priority == IssuePriority.Critical.priorityName) {
        IssuePriority.Critical
    } else if (priority == IssuePriority.High.priorityName) {
        IssuePriority.High
    } else if (priority == IssuePriority.Medium.priorityName) {
        IssuePriority.Medium
    } else if (priority == IssuePriority.Low.priorityName) {
        IssuePriority.Low
    } else if (priority == "") {
        IssuePriority.Empty
    } else {
        IssuePriority.Empty
    }
}
