/*
 * Holds the display state for LabelImageSmallView. An empty count leads to either the select
 * prompt or the fallback text.
 */
package com.belvofen.fulcrum.app.designSystem

class LabelImageSmallViewModel(
    val text: String, val icon: Int?, val count: String,
    val isEditable: Boolean, val isRequired: Boolean = false, val showMargin: Boolean = false,
    val showDivider: Boolean = false, var showDefault: Boolean = false
)
