/*
 * Callbacks for opening a named filtered list, the profile, favorites or changelog, and for
 * showing or hiding a carousel card by key.
 */
package com.belvofen.fulcrum.app.overview

import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.settings.UserSettings

interface OverviewViewModelListener {
    fun openFilter(name: String, filter: FilteredListType)
    fun openProfile()
    fun openFavorites()
    fun openChangelog()
    fun setCardAvailability(show: Boolean, key: UserSettings.CardsCarouselKeys)
}
