/*
 * Visual state and an optional edit callback for a TextInput field.
 */
package com.belvofen.fulcrum.app.designSystem

class TextInputModel(
    val title: String,
    val text: String,
    val isEditable: Boolean = true,
    val showTitle: Boolean = true,
    val isIssueState: Boolean,
    val onAction: ((value: String) -> Unit)? = null
)
