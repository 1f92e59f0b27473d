/*
 * Holds the title, the minimum height, the items, the empty-state text and images, and the
 * optional selection callback that the search dialog reads.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

data class BottomSheetSearchMenuDialogModel(
    val title: String,
    var items: MutableList<BottomSearchSelectItem>,
    val defaultHeight : Int,
    val emptyText: String,
    val initialEmptyImage : Int,
    val searchEmptyImage: Int,
    var onAction : ((id: String) -> Unit)? = null,
)
