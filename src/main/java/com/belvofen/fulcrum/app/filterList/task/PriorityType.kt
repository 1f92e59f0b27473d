/*
 * Filter option type for priority, labelled by the task priority string resource.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType

class PriorityType : FilterOptionsType(R.string.task_priority)
