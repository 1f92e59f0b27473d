/*
 * Task priority levels that implement Priority and have no Critical level.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R

sealed class TaskPriority(override val priorityName: String, override val value: Long, override val color: Int):
    Priority {
    /**
     * Ranks start at 1 and equal IssuePriority's ranks for the same names, so both kinds sort on
     * one scale.
     */
    object High : TaskPriority("High", 1, R.color.task_priority_high)
    object Medium : TaskPriority("Medium", 2, R.color.task_priority_medium)
    object Low  : TaskPriority("Low", 3, R.color.color_tab_bar_unselected)
    object Empty  : TaskPriority("", 4, R.color.color_tab_bar_unselected)
}
