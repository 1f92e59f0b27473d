/*
 * Common shape of task and issue priorities: label, numeric rank, color resource.
 */
package com.belvofen.fulcrum.app.filterList.task

interface Priority {
    val priorityName: String
    val value: Long
    val color: Int
}
