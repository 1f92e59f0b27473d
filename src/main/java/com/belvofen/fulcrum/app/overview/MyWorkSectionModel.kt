/*
 * Describes one work-section card: its title, optional count text, drawable icon and tap callback.
 */
package com.belvofen.fulcrum.app.overview

import androidx.annotation.DrawableRes

data class MyWorkSectionModel(
    val title: String,
    val count: String?,
    @DrawableRes val icon: Int
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it; create assigns it.
     */
    var onAction: () -> Unit = {}

    companion object {
        fun create(
            title: String,
            count: String? = null,
            @DrawableRes icon: Int,
            onAction: () -> Unit = {},
        ) = MyWorkSectionModel(title, count, icon).apply {
            this.onAction = onAction
        }
    }
}
