/*
 * Open base for filter options: a label resource id and a mutable status style that defaults to
 * Active.
 */
package com.belvofen.fulcrum.app.filterList

open class FilterOptionsType (
    val sortTextId: Int,
    var statuesStyle: StatusStyle = StatusStyle.Active
)
