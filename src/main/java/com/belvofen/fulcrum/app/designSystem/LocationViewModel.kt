package com.belvofen.fulcrum.app.designSystem

import android.location.Location

/**
 * Location card visual state.
 *
 * @property title Location card title.
 * @property description Location card description.
 * @property isEditable Enable or disable editing functions.
 * @property isReadOnly Tells if the map is readonly or not.
 * @property location The location to be displayed on the map.
 * @property place The place name to be displayed.
 */
class LocationViewModel(
        val title: String,
        val description: String,
        val isEditable: Boolean,
        val isReadOnly: Boolean,
        val location: Location,
        val place: String
)
