/*
 * One menu row: its label, checked state and tap handler.
 */
package com.belvofen.fulcrum.app.filterList

data class BottomSheetMenuDialogItem(
    val title: String,
    val isSelected: Boolean,
    val onAction: () -> Unit
)
