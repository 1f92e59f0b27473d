/*
 * Pairs a status option with a mutable flag marking whether it is active.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.model.field.textual.status.StatusElement

data class FilterStatusModel(
    val status: StatusElement.StatusOption,
    var isActive: Boolean
)
