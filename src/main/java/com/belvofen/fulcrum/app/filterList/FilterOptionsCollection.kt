/*
 * Pairs a list of filter options with the option used as the default.
 */
package com.belvofen.fulcrum.app.filterList

data class FilterOptionsCollection(
    val list: List<FilterOptionsType>,
    val default: FilterOptionsType
)
