/*
 * Sort orders for a filter list, each holding the string resource id of its display title.
 */
package com.belvofen.fulcrum.app.filterList

import com.belvofen.fulcrum.R

enum class FilterSortType constructor(sortTextId: Int) {
    azasc(R.string.title_a_z),
    azdesc(R.string.title_z_a),
    countasc(R.string.record_count_ascending),
    countdesc(R.string.record_count_descending);

    val sortTextId: Int

    init {
        this.sortTextId = sortTextId
    }
}
