package com.belvofen.fulcrum.app.designSystem

import android.view.View

/**
 * Small batch section visual state.
 *
 * @property title Small batch title to use.
 * @property isEditable Enable or disable editing functions.
 * @property showTitle Enable or disable title visibility.
 * @property showSpace Show section space between elements.
 * @property elements Fields, inputs and labels to show.
 * @property colorSpace Space color for batch section.
 */
class SmallBatchSectionViewModel(
    var elements: List<View>,
    var title: String = "",
    var showTitle: Boolean = false,
    var showSpace: Boolean = false,
    var isEditable: Boolean = true,
    var colorSpace: Int? = null
)
