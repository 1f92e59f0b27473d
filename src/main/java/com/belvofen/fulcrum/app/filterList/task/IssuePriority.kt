/*
 * Fixed issue priority levels, each pairing a label, a numeric rank and a color resource.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R

sealed class IssuePriority(override val priorityName: String, override val value: Long, override val color: Int):
    Priority {

    /**
     * Ranks run from 0 to 4, so an ascending sort by value puts Critical first and Empty, which
     * has a blank label, last.
     */
    object Critical : IssuePriority("Critical", 0L, R.color.issue_priority_critical)
    object High : IssuePriority("High", 1L, R.color.task_priority_high)
    object Medium : IssuePriority("Medium", 2L, R.color.task_priority_medium)
    object Low  : IssuePriority("Low", 3L, R.color.color_tab_bar_unselected)
    object Empty  : IssuePriority("", 4L, R.color.color_tab_bar_unselected)
}
