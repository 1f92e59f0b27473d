/*
 * Holds a selected form id and a collapsing on/off flag, set through the methods below and exposed
 * read-only as LiveData.
 */
package com.belvofen.fulcrum.app.overview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedOverviewViewModel : ViewModel() {
    private val _selectedForm = MutableLiveData<Long>()
    val selectedForm: LiveData<Long> = _selectedForm

    private val _collapsingEnable = MutableLiveData<Boolean>()
    val collapsingEnable: LiveData<Boolean> = _collapsingEnable

    fun selectForm(formId: Long) {
        // postValue can be called from any thread; observers get the value later on the main
        // thread, and back-to-back posts deliver only the last.
        _selectedForm.postValue(formId)
    }

    fun enableCollapsing() {
        _collapsingEnable.postValue(true)
    }

    fun disableCollapsing() {
        _collapsingEnable.postValue(false)
    }
}
