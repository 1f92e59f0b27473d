/*
 * Holds the display state of one filter or sort row (title, count and flags) plus a tap callback.
 * create() fills in defaults and attaches onAction after construction. Because onAction sits
 * outside the constructor, it is not part of equals, hashCode or copy.
 */
package com.belvofen.fulcrum.app.filterList

data class FilterAndSortModel(val title : String?, val count: Int, val icon: Boolean, val arrow: Boolean, val active: Boolean, val divider: Boolean) {
    var onAction: () -> Unit = {}


    companion object {
        fun create(
            title : String? = null,
            count: Int = 0,
            icon: Boolean = false,
            arrow: Boolean = true,
            active: Boolean = false,
            divider: Boolean = false,
            onAction: () -> Unit = {},
        ): FilterAndSortModel = FilterAndSortModel(title, count, icon, arrow, active, divider).apply {
            this.onAction = onAction
        }
    }
}
