/*
 * Issue-date descending option; sortList has no branch and returns lists unchanged.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class DateDescType : FilterOptionsType(R.string.issue_date_descending)
