/*
 * Holds the description text and the flag that enables its view.
 */
package com.belvofen.fulcrum.app.designSystem

class UngroupedDescriptionViewModel(
    val description: String,
    val isEditable: Boolean
)
