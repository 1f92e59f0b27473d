/*
 * Builds SettingsViewModel with a SavedStateHandle from the owner's saved-state registry, passing
 * in the listener given to the factory.
 */
package com.belvofen.fulcrum.app.settings

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import java.io.InvalidClassException

class SettingsViewModelFactory(
        private val settingsViewModelListener: SettingsViewModelListener?,
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        // Accepts only requests for SettingsViewModel or one of its supertypes. For any other
        // class, the lambda throws InvalidClassException instead of require's usual
        // IllegalArgumentException.
        require(modelClass.isAssignableFrom(SettingsViewModel::class.java)) { throw InvalidClassException("") }
        @Suppress("UNCHECKED_CAST")
        return SettingsViewModel(settingsViewModelListener, handle) as T
    }
}
