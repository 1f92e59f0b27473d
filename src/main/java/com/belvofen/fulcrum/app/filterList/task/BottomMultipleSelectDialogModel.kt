/*
 * Holds the setup for a bottom multiple-select dialog: title, editable item list, height,
 * empty-state text and images, selection mode, search flag, and an optional callback taking an
 * item list.
 */
package com.belvofen.fulcrum.app.filterList.task

import androidx.annotation.DrawableRes

data class BottomMultipleSelectDialogModel(
    val title: String,
    var items: MutableList<BottomMultipleSelectDialogItem>,
    val defaultHeight: Int,
    val emptyText: String,
    @DrawableRes
    val initialEmptyImage: Int,
    @DrawableRes
    val searchEmptyImage: Int,
    var multiSelector: Boolean = true,
    val searchEnabled: Boolean = true,
    var onAction: ((items: List<BottomMultipleSelectDialogItem>) -> Unit)? = null
)
