/*
 * Declares a filter option built from the all_tasks string resource and Inactive status style.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.app.filterList.StatusStyle

class AllIssueFilterType : FilterOptionsType(R.string.all_tasks, StatusStyle.Inactive)
