/*
 * Issue-date ascending option with Inactive style; sortList returns lists unchanged.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class DateAscType : FilterOptionsType(R.string.issue_date_ascending, StatusStyle.Inactive)
