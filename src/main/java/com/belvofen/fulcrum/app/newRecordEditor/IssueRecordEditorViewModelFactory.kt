/*
 * Builds the IssueRecordEditorViewModel for the ViewModelProvider from the issue form loader and
 * save handler passed in; a request for any unrelated class throws InvalidClassException instead.
 */
package com.belvofen.fulcrum.app.newRecordEditor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.IssueFormElementsLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.issue.OnSaveRecordInterface
import com.belvofen.fulcrum.newRecordEditor.viewModels.IssueRecordEditorViewModel

import java.io.InvalidClassException

class IssueRecordEditorViewModelFactory(
    private val loader: IssueFormElementsLoader,
    private val onSaveForm: OnSaveRecordInterface
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype, so a request for ViewModel itself still gets
        // the issue view model.
        if (modelClass.isAssignableFrom(IssueRecordEditorViewModel::class.java)) {
            return IssueRecordEditorViewModel(loader, onSaveForm) as T
        }
        throw InvalidClassException("")
    }
}
