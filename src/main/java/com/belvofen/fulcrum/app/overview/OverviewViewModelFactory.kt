/*
 * Supplies a ViewModelProvider with an OverviewViewModel built from the listener, account, string
 * and card-availability resolvers, and repositories passed to this factory. Each create call
 * builds a new instance that shares these same objects.
 */
package com.belvofen.fulcrum.app.overview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.belvofen.fulcrum.app.settings.UserSettings
import com.belvofen.fulcrum.model.Account
import com.belvofen.fulcrum.model.FormsRepository
import com.belvofen.fulcrum.model.RecordsRepository
import java.io.InvalidClassException

/**
 * Builds an [OverviewViewModel] with its dependencies.
 */
@Suppress("UNCHECKED_CAST")
class OverviewViewModelFactory(
    private val listener: OverviewViewModelListener?,
    private val account: Account,
    private val resolveString: (Int) -> String,
    private val resolveCardAvailability: (UserSettings.CardsCarouselKeys) -> Boolean,
    private val recordsRepository: RecordsRepository,
    private val formsRepository: FormsRepository
    ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts OverviewViewModel or any supertype of it, such as ViewModel
        // itself; any other class throws InvalidClassException with an empty message.
        if (!modelClass.isAssignableFrom(OverviewViewModel::class.java)) {
            throw InvalidClassException("")
        }

        // The unchecked cast relies on the check above, which limits T to OverviewViewModel or one
        // of its supertypes.
        return OverviewViewModel(
            listener = listener,
            account = account,
            resolveString = resolveString,
            resolveCardAvailability = resolveCardAvailability,
            recordsRepository = recordsRepository,
            formsRepository = formsRepository
        ) as T
    }
}
