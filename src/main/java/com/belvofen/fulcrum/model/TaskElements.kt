/*
 * Form element names that a task's due date, priority and type are resolved from.
 */
package com.belvofen.fulcrum.model

enum class TaskElements(val elementName: String) {
    TaskDate("due_date"),
    TaskPriority("priority"),
    TaskType("task_type"),
}
