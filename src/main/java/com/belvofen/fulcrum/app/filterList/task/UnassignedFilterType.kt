/*
 * Filter option type for unassigned items, labelled by the unassigned string resource.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType

class UnassignedFilterType : FilterOptionsType(R.string.unassigned)
