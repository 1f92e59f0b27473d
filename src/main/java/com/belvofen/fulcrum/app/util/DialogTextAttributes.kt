/*
 * Text for CustomWarningAlertDialog, where subtitle defaults to empty and a null body shows as
 * empty.
 */
package com.belvofen.fulcrum.app.util

data class DialogTextAttributes(
    val title: String,
    val subtitle: String = "",
    val body: String?,
)
