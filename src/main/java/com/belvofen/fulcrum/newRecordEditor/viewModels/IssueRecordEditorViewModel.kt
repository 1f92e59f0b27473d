package com.belvofen.fulcrum.newRecordEditor.viewModels

import android.content.Context
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belvofen.fulcrum.app.newRecordEditor.IssueState
import com.belvofen.fulcrum.app.newRecordEditor.formElements.EventDispatcher
import com.belvofen.fulcrum.app.newRecordEditor.formElements.FormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionDrillDownFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.SectionInlineFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.StatusFormElement
import com.belvofen.fulcrum.app.newRecordEditor.formElements.ValueChangeEvent
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.IssueFormElementsLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.IssueFormModel
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.OnSaveRecordInterface
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class IssueRecordEditorViewModel constructor(
    private val loader: IssueFormElementsLoader,
    private val onSaveIssue: OnSaveRecordInterface,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : ViewModel(), EventDispatcher {

    // sealed class that stores the current state of the UI
    sealed class UiState {
        object Initial : UiState()
        data class Saved(val recordID: Long) : UiState()
        data class Loaded(val result: IssueFormModel) : UiState()
        data class LoadedEdit(val result: List<FormElement>) : UiState()
        data class LoadedView(val result: IssueFormModel, val isResolved: Boolean) : UiState()
    }
    /**
     * Stays Initial until a load finishes. Saving from Initial is ignored.
     */
    private val _uiState: MutableStateFlow<UiState> = MutableStateFlow(UiState.Initial)
    val uiState: StateFlow<UiState> = _uiState

    sealed class DataState {
        object Changed : DataState()
        object Reverted : DataState()
        object CleanFocus : DataState()
    }
    private val _dataState = MutableLiveData<DataState>()
    val dataState: LiveData<DataState> = _dataState

    // store the values of the fields that changed
    private var valuesChanged = arrayListOf<String>()

    // store for the selected project
    private var formId = -1L

    // store for the selected issue
    private var recordId = -1L

    // store the required fields
    private var requiredValues: HashMap<String,String> = hashMapOf()

    // store the time the view model was created
    private val startTime: Long = SystemClock.uptimeMillis()

    // method to create the view contents from the select project.
    // it loads all fields and their values
    fun getFormElementsAndValues(id: Long, location: Location?): Job {
        return viewModelScope.launch {
            formId = id
            // get the list of field with any value set.
            val issueFormModel = getFormElementsWithValues(location)
            // The issue form is prepared last, so its required fields are the ones requiredInfo
            // checks.
            setListenersFormElement(issueFormModel.resolveForm, true)
            setListenersFormElement(issueFormModel.issueForm, true)
            _uiState.emit(UiState.Loaded(issueFormModel))
        }
    }

    // method to create the view contents from the select record to edit.
    // it loads all fields and their values
    fun getFormElementsAndValuesToEdit(id: Long): Job {
        return viewModelScope.launch {
            // An edit load starts with no recorded changes. The view load below does not clear
            // them.
            valuesChanged.clear()
            recordId = id
            // get the list of field with any value set.
            val formElements = getFormElementsWithValuesToEdit()
            setListenersFormElement(formElements)
            _uiState.emit(UiState.LoadedEdit(formElements))
        }
    }

    // method to create the view contents from the select record to view.
    // it loads all fields and their values
    fun getFormElementsAndValuesToView(id: Long, isEditable: Boolean, issueState: IssueState,context: Context): Job {
        return viewModelScope.launch {
            recordId = id
            // get the list of field with any value set.
            val formElements = getFormElementsWithValuesToView(isEditable, issueState,context)
            val isResolved = getStatusValuesView(formElements.issueForm)
            _uiState.emit(UiState.LoadedView(formElements, isResolved))
        }
    }

    // method to check if the editor has changed
    fun isDataChanged(): Boolean = valuesChanged.isNotEmpty()

    // method to save the issue shown in the editor
    fun saveFormElementsAndValues(location: Location?): Job {
        return viewModelScope.launch {
            // Cleared before saving, so isDataChanged reports false even while the save is still
            // running.
            valuesChanged = arrayListOf()
            setFormElementsWithValues(location)
        }
    }

    // method to return the list of fields mandatory that weren't fulfilled
    fun requiredInfo(): List<String> {
        val notFinished: MutableMap<String, String> = linkedMapOf()
        for ((key, value) in requiredValues) {
            // A required field counts as filled only while its key is in valuesChanged. A field
            // that was changed and then reverted is reported as missing again.
            if (!valuesChanged.contains(key)) {
                notFinished[key] = value
            }
        }

        val listNotFinished: MutableList<String> = arrayListOf()
        // The order follows the hash map's iteration order, not the form order.
        for ((_, value) in notFinished) {
            listNotFinished.add(value)
        }

        return listNotFinished
    }

    // method to add listener and prepare the fields
    private fun setListenersFormElement(answers: List<FormElement>, check: Boolean = false) {
        for (answer in answers) {
            answer.eventDispatcher = this
        }
        // Each call clears the required fields first. When two lists are prepared one after
        // another, only the required fields of the last list remain.
        requiredValues.clear()
        if (check) {
            checkRequiredElements(answers)
        }
    }

    private fun checkRequiredElements(requiredElements: List<FormElement>) {
        for (element in requiredElements) {
            when (element) {
                is SectionDrillDownFormElement -> {
                    // Section elements hold child elements, so their required fields are collected
                    // from the children and never from the section itself.
                    val inlineSubQuestions = element.value
                    checkRequiredElements(inlineSubQuestions)
                }
                is SectionInlineFormElement -> {
                    val subSubQuestions = element.value
                    checkRequiredElements(subSubQuestions)
                }
                else -> {
                    if (element.isRequired) {
                        requiredValues[element.key] = element.label
                    }
                }
            }
        }
    }

    // method to add when the value of the fields changed
    private fun onChangedValue(key: String) {
        // Empty keys and keys already recorded are skipped, so only the first change of each field
        // posts Changed.
        if (!valuesChanged.contains(key) && key.isNotEmpty()) {
            valuesChanged.add(key)
            // postValue can be called from any thread. Several posts made before the main thread
            // runs are delivered only as the last value.
            _dataState.postValue(DataState.Changed)
        }
    }

    // method to remove when the value of the fields reverted
    private fun onRestoredValue(key: String) {
        // Reverted is posted only for a key that was recorded as changed.
        if (valuesChanged.contains(key)) {
            valuesChanged.remove(key)
            _dataState.postValue(DataState.Reverted)
        }
    }

    // method to tell the form model to save the control
    private suspend fun setFormElementsWithValues(location: Location?) =
        withContext(defaultDispatcher) {
            // The save path depends on the state at save time. In Initial or Saved nothing is
            // stored, so a second save after Saved does nothing.
            when (val result = uiState.value) {
                is UiState.Loaded -> {
                    // A new issue gets its id from the save. Edit and view reuse the id given at
                    // load.
                    val recordId = onSaveIssue.saveNewIssue(result.result, formId, location, startTime)
                    _uiState.emit(UiState.Saved(recordId))
                    requiredValues.clear()
                }
                is UiState.LoadedEdit -> {
                    onSaveIssue.editIssue(result.result,recordId,location, startTime)
                    _uiState.emit(UiState.Saved(recordId))
                }
                is UiState.LoadedView -> {
                    onSaveIssue.viewIssue(result.result,recordId,location, startTime)
                    _uiState.emit(UiState.Saved(recordId))
                }
                else -> Unit
            }
        }

    // method to tell the form model that we need a list of the elements
    private suspend fun getFormElementsWithValues(location: Location?): IssueFormModel =
        withContext(defaultDispatcher) {
            loader.getFormElementsWithForm(formId, location)
        }

    // method to tell the form model that we need a list of the elements to edit
    private suspend fun getFormElementsWithValuesToEdit(): List<FormElement> =
        withContext(defaultDispatcher) {
            loader.getFormElementsWithRecord(recordId)
        }

    // method to tell the form model that we need a list of the elements to view
    private suspend fun getFormElementsWithValuesToView(isEditable: Boolean, issueState: IssueState,context: Context): IssueFormModel =
        withContext(defaultDispatcher) {
            loader.getFormElementsWithView(recordId, isEditable, issueState,context)
        }

    // the first status element found decides whether the issue is resolved
    private fun getStatusValuesView(issueFormModel: List<FormElement>): Boolean {
        var isResolved = false
        for (element in issueFormModel) {
            when (element) {
                is SectionInlineFormElement -> {
                    // A nested section that reaches a resolved status stops the outer loop. A
                    // false result lets later elements keep deciding.
                    isResolved = getStatusValuesView(element.value)
                }
                is SectionDrillDownFormElement -> {
                    isResolved = getStatusValuesView(element.value)
                }
                is StatusFormElement -> {
                    // The first status element found ends the search; its state counts as resolved
                    // only when its initial value is exactly "Resolved".
                    return element.initialValue == "Resolved"
                }
            }
            if (isResolved) break
        }
        return isResolved
    }

    // implementation of the interface that let the form elements to tell the viewmodel
    // if the concrete value of a field changed or restored
    override fun dispatch(event: ValueChangeEvent, formElement: FormElement) {
        when (event) {
            ValueChangeEvent.ValueChanged -> {
                onChangedValue(formElement.key)
            }
            ValueChangeEvent.ValueRestored -> {
                onRestoredValue(formElement.key)
            }
            ValueChangeEvent.CleanFocus -> {
                // Forwarded as is, without touching the recorded changes.
                _dataState.postValue(DataState.CleanFocus)
            }
        }
    }
}
