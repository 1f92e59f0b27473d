/*
 * Creates the TaskRecordEditorViewModel used by TaskRecordEditorActivity, passing it the task form
 * loader and save handler given here; a request for an unrelated class throws
 * InvalidClassException.
 */
package com.belvofen.fulcrum.app.newRecordEditor

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.belvofen.fulcrum.app.newRecordEditor.loader.task.FormElementsLoader
import com.belvofen.fulcrum.app.newRecordEditor.loader.task.OnSaveFormInterface
import com.belvofen.fulcrum.newRecordEditor.viewModels.TaskRecordEditorViewModel

import java.io.InvalidClassException

class TaskRecordEditorViewModelFactory(
    private val loader: FormElementsLoader,
    private val onSaveForm: OnSaveFormInterface
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(TaskRecordEditorViewModel::class.java)) {
            // Also reached when ViewModel or another supertype is requested; the unchecked cast
            // holds because the check confirmed T accepts this type.
            return TaskRecordEditorViewModel(loader, onSaveForm) as T
        }
        throw InvalidClassException("")
    }
}
