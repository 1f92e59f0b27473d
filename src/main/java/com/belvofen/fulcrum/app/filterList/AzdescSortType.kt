/*
 * Sort option for descending title order, recognised by class in sortList.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

class AzdescSortType : FilterOptionsType(R.string.title_z_a)
