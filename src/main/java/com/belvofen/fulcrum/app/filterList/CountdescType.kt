/*
 * Sort option for descending itemCount order, recognised by class in sortList.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class CountdescType : FilterOptionsType(R.string.record_count_descending)
