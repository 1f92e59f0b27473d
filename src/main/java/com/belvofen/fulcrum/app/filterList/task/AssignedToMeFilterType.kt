/*
 * Declares a filter option labelled by the assigned_to_me string resource alone.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType

class AssignedToMeFilterType : FilterOptionsType(R.string.assigned_to_me)
