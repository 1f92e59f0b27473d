/*
 * Settings for a title field; isRequired defaults to false, so no asterisk is shown unless the
 * caller asks for one.
 */
package com.belvofen.fulcrum.app.designSystem

class UngroupedTitleModel(
    val text: String,
    val isEditable: Boolean,
    val isRequired: Boolean = false,
    val label: String = "",
    val onAction: ((newText: String) -> Unit)? = null
)
