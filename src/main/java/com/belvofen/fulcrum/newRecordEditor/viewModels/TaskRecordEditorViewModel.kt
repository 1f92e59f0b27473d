/*
 * Loads a record's form elements off the main thread, publishes them through a state flow, and
 * tracks which elements have unsaved edits. After loading, each element gets this view model as
 * its event dispatcher, so change, restore and focus events come back through dispatch and update
 * a list of changed keys and a LiveData signal. Saving and discarding both read the element list
 * from the current Loaded state, so they act on elements only after a load has finished.
 */
package com.belvofen.fulcrum.newRecordEditor.viewModels

import android.location.Location
import android.os.SystemClock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belvofen.fulcrum.app.newRecordEditor.formElements.EventDispatcher
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ValueChangeEvent
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.FormElementsLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.OnSaveFormInterface

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TaskRecordEditorViewModel(
    private val loader: FormElementsLoader,
    private val onSaveForm: OnSaveFormInterface,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel(), EventDispatcher {
    private val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState.Initial)
    val uiState: StateFlow<UiState> = _uiState

    private val _dataState: MutableLiveData<DataState> = MutableLiveData()
    val dataState: LiveData<DataState> = _dataState

    /**
     * Stays -1 until getFormElementsAndValues stores the requested id; both loading and saving
     * read it.
     */
    private var recordId : Long = -1L
    /**
     * Captured once when the view model is created and passed unchanged to every saveForm call.
     */
    private val startTime = SystemClock.uptimeMillis()

    /**
     * Keys of edited elements; onChangedValue keeps each key in it at most once.
     */
    private var valuesChanged: ArrayList<String> = ArrayList()

    /**
     * The id is stored before the loader runs so the load uses it, and listeners are attached
     * before Loaded is emitted.
     */
    fun getFormElementsAndValues(id: Long) = viewModelScope.launch {
        this@TaskRecordEditorViewModel.recordId = id
        val result = getFormElementsWithValues()
        setListenersFormElement(result)

        _uiState.emit(
            UiState.Loaded(
                result = result
            )
        )
    }

    fun saveFormElementsAndValues(location: Location?) = viewModelScope.launch {
        // Cleared before the save starts, so isDataChanged returns false at once, even while the
        // save is still running.
        valuesChanged = ArrayList()
        setFormElementsWithValues(location)
    }

    fun isDataChanged(): Boolean {
        return valuesChanged.isNotEmpty()
    }

    /**
     * Only the element values are reset here; valuesChanged and dataState are not touched
     * directly, and with no Loaded state nothing happens.
     */
    fun discardChanges() {
        val oldValues = this.uiState.value

        if (oldValues is UiState.Loaded) {
            for (formElement in oldValues.result) {
                formElement.resetValue()
            }
        }
    }

    private suspend fun getFormElementsWithValues(): List<FormElement> {
        return withContext(defaultDispatcher) {
            loader.getFormElements(this@TaskRecordEditorViewModel.recordId)
        }
    }

    private suspend fun setFormElementsWithValues(location: Location?) {
        return withContext(defaultDispatcher) {
            val oldValues = this@TaskRecordEditorViewModel.uiState.value

            if (oldValues is UiState.Loaded) {
                onSaveForm.saveForm(oldValues.result, this@TaskRecordEditorViewModel.recordId, location, startTime)
            }
        }
    }

    private fun setListenersFormElement(formElements: List<FormElement>) {
        for (element in formElements) {
            element.eventDispatcher = this
        }
    }

    private fun onChangedValue(key: String) {
        // A key that is already tracked posts nothing, so editing field "a" twice posts Changed
        // only once.
        if (valuesChanged.contains(key)) return

        valuesChanged.add(key)
        _dataState.postValue(DataState.Changed)
    }

    private fun onRestoredValue(key: String) {
        // Reverted is posted only for a tracked key; a restore of an untracked key is ignored.
        if (valuesChanged.contains(key)) {
            valuesChanged.remove(key)
            _dataState.postValue(DataState.Reverted)
        }

    }

    sealed class UiState {
        object Initial : UiState()
        data class Loaded(
            val result: List<FormElement>
        ) : UiState()
    }

    sealed class DataState {
        object Changed : DataState()
        object Reverted: DataState()
        object CleanFocus: DataState()
    }

    override fun dispatch(event: ValueChangeEvent, formElement: FormElement) {
        when (event) {
            ValueChangeEvent.ValueChanged -> onChangedValue(formElement.key)
            ValueChangeEvent.ValueRestored -> onRestoredValue(formElement.key)
            // Any other ValueChangeEvent value falls through to the empty branch and is ignored.
            ValueChangeEvent.CleanFocus -> _dataState.postValue(DataState.CleanFocus)
            else -> {}
        };
    }
}
