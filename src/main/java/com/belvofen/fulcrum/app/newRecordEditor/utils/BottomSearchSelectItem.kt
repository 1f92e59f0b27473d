/*
 * Row data: an id sent back on click, a display title and an active flag.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

data class BottomSearchSelectItem(val id: String, val title : String, var active : Boolean)
