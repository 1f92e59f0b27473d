/*
 * Holds one row of the filtered task list; title, due date, priority, form and record IDs can be
 * reassigned, while project, assignee and status stay fixed.
 */
package com.belvofen.fulcrum.app.filterList.task

data class FilteredListTaskModel(var title: String?,
                                 var dueDate: String?,
                                 val project: String?,
                                 val projectId: Int?,
                                 val assigned: String?,
                                 val status: String?,
                                 var priority: TaskPriority,
                                 var formId: Long,
                                 var recordId: Long,
                                 var remoteID: String)
