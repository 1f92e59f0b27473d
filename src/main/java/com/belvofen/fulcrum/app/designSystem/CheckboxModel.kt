/*
 * Holds the data for one Checkbox: its label, its initial checked state and an optional toggle
 * callback.
 */
package com.belvofen.fulcrum.app.designSystem

class CheckboxModel(val description: String, val isSelect: Boolean, val onAction: ((Boolean) -> Unit)? = null)
