/*
 * Pairs a project with a mutable flag marking whether it is active.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.model.Project

data class FilterProjectModel(
    val project: Project,
    var isActive: Boolean
)
