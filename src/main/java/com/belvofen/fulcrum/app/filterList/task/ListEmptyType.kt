/*
 * Names which empty-list case a screen shows, such as filter, search or download.
 */
package com.belvofen.fulcrum.app.filterList.task

enum class ListEmptyType {
    ISSUE_FILTER_EMPTY,
    TASK_FILTER_EMPTY,
    EMPTY_SEARCH,
    EMPTY_APPS,
    EMPTY_DOWNLOAD,
    EMPTY_FAVORITES
}
