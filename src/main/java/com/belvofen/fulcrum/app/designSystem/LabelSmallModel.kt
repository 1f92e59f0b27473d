package com.belvofen.fulcrum.app.designSystem

/**
 * Label small card visual state.
 *
 * @property title Label small card value.
 * @property description Label small card description.
 * @property showDivider Show or hide divider.
 * @property showDefault Show or hide default divider.
 * @property showColor Show or hide colored divider.
 */
class LabelSmallModel(
    val title: String,
    val description: String,
    val showDivider: Boolean = true,
    val showDefault: Boolean = false,
    val showColor: Boolean = false,
)
