/*
 * Supplies the status options offered by a status filter.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.model.field.textual.status.StatusElement

interface FilteredStatusListViewLoader {
    fun loadFilteredStatus():List<StatusElement.StatusOption>

}
