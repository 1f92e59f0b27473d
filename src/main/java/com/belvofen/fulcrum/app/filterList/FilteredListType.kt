/*
 * Enumerates the five kinds of filtered list, including drafts and unsynced.
 */
package com.belvofen.fulcrum.app.filterList

enum class FilteredListType {
    DRAFT_FILTER,
    UNSYNCED_FILTER,
    ISSUE_FILTER,
    TASK_FILTER,
    RECORDS_APPS
}
