/*
 * Declares a filter option labelled by the assigned string resource alone.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType

class AssignedFilterType : FilterOptionsType(R.string.assigned)
