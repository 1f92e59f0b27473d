/*
 * Settings for a key field; unlike UngroupedTitleModel, isRequired defaults to true.
 */
package com.belvofen.fulcrum.app.designSystem

class UngroupedKeyModel(
    val text: String,
    val isEditable: Boolean,
    val isRequired: Boolean = true,
    val label: String = "",
    val onAction: ((newText: String) -> Unit)? = null
)
