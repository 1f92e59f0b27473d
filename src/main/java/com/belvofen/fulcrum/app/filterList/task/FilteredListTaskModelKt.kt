@file:JvmName("FilteredListTaskModelKt")

package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.model.Task

/**
 * Copies task fields in constructor order, with rowID becoming recordId.
 */
fun Task.createFilteredListTaskModel(): FilteredListTaskModel {

    return FilteredListTaskModel(title,dueDate,projectName,projectId,assignedTo,recordStatus, convert(priority), formId, rowID, remoteID )
}

/**
 * Compares exactly against each level's priorityName, so differently cased text misses every
 * match; an empty or unknown value becomes Empty.
 */
fun convert(priority: String): TaskPriority{
    return if (priority== TaskPriority.High.priorityName)
        TaskPriority.High
    else if (priority== TaskPriority.Medium.priorityName)
        TaskPriority.Medium
    else if (priority== TaskPriority.Low.priorityName)
        TaskPriority.Low
    else if (priority== "")
        TaskPriority.Empty
    else
        TaskPriority.Empty

}
