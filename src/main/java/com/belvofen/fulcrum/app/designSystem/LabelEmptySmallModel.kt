package com.belvofen.fulcrum.app.designSystem

/**
 * Label empty small visual state.
 *
 * @property title The text shown when there is nothing to list.
 */
class LabelEmptySmallModel(
    val title: String,
)
