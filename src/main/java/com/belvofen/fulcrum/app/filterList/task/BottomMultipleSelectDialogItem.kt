/*
 * One selectable row; active is var so selections toggle in place.
 */
package com.belvofen.fulcrum.app.filterList.task

data class BottomMultipleSelectDialogItem(
    val id: String,
    val title: String,
    val subTitle: String,
    var active: Boolean
)
