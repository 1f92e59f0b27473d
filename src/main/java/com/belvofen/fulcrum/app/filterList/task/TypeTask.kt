/*
 * Three item kinds: tasks, linked tasks and issues.
 */
package com.belvofen.fulcrum.app.filterList.task

enum class TypeTask {
    TASKS,
    LINKED_TASKS,
    ISSUES
}
