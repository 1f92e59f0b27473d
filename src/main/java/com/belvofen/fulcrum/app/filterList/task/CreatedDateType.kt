/*
 * Declares a filter option labelled with the issue created-date string and given the Inactive
 * status style.
 */
package com.belvofen.fulcrum.app.filterList.task

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.filterList.FilterOptionsType
import com.belvofen.fulcrum.app.filterList.StatusStyle

class CreatedDateType : FilterOptionsType(R.string.issue_created_date, StatusStyle.Inactive)
