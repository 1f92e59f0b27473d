/*
 * Holds the picker's filter and view state and chooses how forms load. The favorites list is
 * queried synchronously through getFormCursor and swapped in at once. The full list restarts the
 * loader, and onLoadFinished swaps in the loaded cursor. Every change calls emitState, which
 * publishes to a StateFlow that the fragment collects.
 */
package com.belvofen.fulcrum.app.formPicker

import android.database.Cursor
import android.os.Bundle

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class FormPickerViewModel(
    private val callbacks: FormPickerViewModelCallbacks,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) : LoaderManager.LoaderCallbacks<Cursor> {
    private var filter: String = ""
    private var state: FormPickerViewState = FormPickerViewState(
        isSynchronizing = false,
        isEmpty = true,
        listType = AppList
    )
    /**
     * StateFlow drops emissions equal to its current value, so an unchanged state does not reach
     * collectors again.
     */
    private val _viewState: MutableStateFlow<FormPickerViewState> = MutableStateFlow(state)
    val viewState: Flow<FormPickerViewState> = _viewState.asStateFlow()

    fun setCurrentFilter(newFilter: String) {
        filter = newFilter
        callbacks.restartLoader()
    }

    fun getCurrentFilter() = filter

    fun setSynchronizing(isSynchronizing: Boolean) {
        callbacks.restartLoader()
        state = state.copy(isSynchronizing = isSynchronizing)
        emitState()
    }

    fun setListType(listType: FormPickerListType) {
        state = state.copy(listType = listType)
        // Reloads by the requested type, whereas plain reloadForms goes by the saved setting.
        reloadForms(listType == FavoriteList)
    }

    fun reloadForms() {
        reloadForms(callbacks.userShowFavorites())
    }

    private fun reloadForms(showFavorites: Boolean) {
        // Nothing loads or emits unless the host reports itself resumed.
        if (callbacks.isFragmentResumed()) {
            if (showFavorites) {
                val cursor = callbacks.getFormCursor(filter)
                state = state.copy(isEmpty = cursor.count == 0)
                callbacks.swapCursor(cursor)
            } else {
                callbacks.restartLoader()
            }
            emitState()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return callbacks.getFormLoader(filter)
    }

    override fun onLoadFinished(loader: Loader<Cursor?>, cursor: Cursor?) {
        // While favorites are shown, the loader's cursor is ignored and the synchronous favorites
        // query runs instead.
        if (callbacks.userShowFavorites()) {
            reloadForms(true)
        } else {
            cursor?.let {
                state = state.copy(isEmpty = cursor.count == 0)
                callbacks.swapCursor(cursor)
                emitState()
            }
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor?>) {
        callbacks.swapCursor(null)
    }

    private fun emitState() {
        // Each call emits on a new scope, and the state sent is the one current when the coroutine
        // runs.
        CoroutineScope(dispatcher).launch {
            _viewState.emit(state)
        }
    }
}
