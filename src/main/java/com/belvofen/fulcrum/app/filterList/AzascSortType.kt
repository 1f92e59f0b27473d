/*
 * Sort option for ascending title order, recognised by class in sortList.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class AzascSortType : FilterOptionsType(R.string.title_a_z)
