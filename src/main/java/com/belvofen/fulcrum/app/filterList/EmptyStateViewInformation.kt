/*
 * Each constant bundles the Android resource IDs for one empty-list screen: optional title, body
 * and button strings, a required drawable, an arrow flag and an optional top title. A null entry
 * means that piece has no text to show.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

/**
 * Every field except image and showArrow is nullable, so screens must handle a missing title,
 * body, button or top title.
 */
enum class EmptyStateViewInformation (
    val title: Int?,
    val body: Int?,
    val image: Int,
    val buttonText: Int?,
    val showArrow: Boolean,
    val topTitle: Int?
)
{

    /**
     * Only issues and tasks turn the arrow on, and they are the first two constants to carry
     * button text.
     */
    issues(R.string.empty_state_issues_title, R.string.empty_state_issues_body, R.drawable.illustration_empty_state_files, R.string.empty_state_issues_button_text, true, null),
    tasks(R.string.empty_state_tasks_title, R.string.empty_state_tasks_body, R.drawable.task_illustration_android, R.string.empty_state_tasks_button_text, true, null),
    /**
     * Both filter states reuse filter_task_empty_button, so issue filters show the same button
     * label as task filters.
     */
    issuesFilter(R.string.filter_issue_empty_title, R.string.filter_issue_empty_message, R.drawable.ic_apps, R.string.filter_task_empty_button, false, null),
    tasksFilter(R.string.filter_task_empty_title, R.string.filter_task_empty_message, R.drawable.ic_apps, R.string.filter_task_empty_button, false, null),
    draft(R.string.no_data_draft, null, R.drawable.illustration_empty_state_wait, null, false, null),
    unsync(R.string.no_data_unsync, null, R.drawable.illustration_empty_state_wait, null, false, null),
    /**
     * Only emptySearch sets topTitle, and it leaves title and body null.
     */
    emptySearch(null,null, R.drawable.illustration_empty_state_search, null, false, R.string.no_search_results),
    recordsApps(R.string.no_records_app, R.string.no_records_app_body, R.drawable.illustration_empty_state_files, null, false, null),
    emptyApps(null, R.string.missing_forms_message, R.drawable.ic_apps, null, false, null),
    emptyDownload(null, R.string.synchronizing_forms_message, R.drawable.ic_illustration_empty_state_download, null, false, null),
    emptyFavorites(R.string.empty_favorite_title,R.string.empty_favorite_body, R.drawable.illustration_empty_state_select, null, false, null)

}
