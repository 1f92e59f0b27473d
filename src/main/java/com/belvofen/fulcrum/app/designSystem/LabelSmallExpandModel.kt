/*
 * Holds the data for LabelSmallExpand. An empty line1 hides that line.
 */
package com.belvofen.fulcrum.app.designSystem

class LabelSmallExpandModel(
    val title: String,
    val description: String,
    val line1: String,
    val isEditable: Boolean,
    val showExpanded: Boolean = false
)
