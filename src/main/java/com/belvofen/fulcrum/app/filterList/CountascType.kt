/*
 * Sort option for ascending itemCount order, recognised by class in sortList.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class CountascType : FilterOptionsType(R.string.record_count_ascending)
