/*
 * Declares a filter option labelled with the task due-date string and given the Inactive status
 * style.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.app.filterList.StatusStyle

class DueDateType : FilterOptionsType(R.string.task_due_date, StatusStyle.Inactive)
