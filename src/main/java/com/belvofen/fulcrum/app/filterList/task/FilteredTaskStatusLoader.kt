/*
 * Implements the status loader by reading options from the task statuses use case.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.core.useCases.GetTaskStatuses
import com.belvofen.fulcrum.model.field.textual.status.StatusElement

class FilteredTaskStatusLoader(private val getTaskStatuses: GetTaskStatuses): FilteredStatusListViewLoader {
    /**
     * When the use case yields null, an empty list is returned, so callers never receive null.
     */
    override fun loadFilteredStatus(): List<StatusElement.StatusOption> =
        getTaskStatuses()?.getOptions() ?: emptyList()
}
