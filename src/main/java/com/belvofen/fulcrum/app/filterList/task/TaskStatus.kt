/*
 * Statuses that each carry a display name, a lowercase value and a color resource, with lookup by
 * display name in the companion.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R

enum class TaskStatus(val statusName:String, val statusValue: String, val color: Int){
    NeedsResolution("Needs resolution", "needs resolution", R.color.blue_color_tab_bar),
    Resolved("Resolved", "resolved", R.color.task_status_complete),
    OpenStatus("Open", "open", R.color.task_status_not_started),
    InProgress("In Progress", "in progress", R.color.blue_color_tab_bar),
    Complete("Complete", "complete", R.color.task_status_complete);


    companion object{
        /**
         * Matches the exact, case-sensitive display name, not statusValue. For example, "In
         * Progress" gives InProgress, while "in progress", any unknown text or null gives null.
         */
        fun getTaskStatus(statusName: String?): TaskStatus? {
            return when (statusName) {
                OpenStatus.statusName -> {
                    OpenStatus
                }
                InProgress.statusName -> {
                    InProgress
                }
                Complete.statusName -> {
                    Complete
                }
                NeedsResolution.statusName -> {
                    NeedsResolution
                }
                Resolved.statusName -> {
                    Resolved
                }
                else -> null
            }
        }
    }
}
