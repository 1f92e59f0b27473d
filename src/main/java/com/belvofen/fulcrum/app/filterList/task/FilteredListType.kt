/*
 * Tells task lists from issue lists, and ISSUE_TYPE changes the adapter's assignee label and icon.
 */
package com.belvofen.fulcrum.app.filterList.task

enum class FilteredListType {
    TASK_TYPE,
    ISSUE_TYPE
}
