/*
 * Shows a count of linked records and, on tap, opens the record editor either to create a linked
 * record or to edit the first linked one, then updates the list from the returned result. getView
 * must run first, because it stores the context and view that launchActivity, getModel and the
 * result handlers use. Deletions reported back by the editor are kept in deletedItems and are
 * handed, together with the current list, to onResetValueResult when the value is reset.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.RecordEditorActivity
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.util.CustomWarningAlertDialog
import com.belvofen.fulcrum.app.util.showAccessRequired
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkItemValue

class LinkedAppFormElement(
    value: List<RecordLinkItemValue>,
    label: String,
    key: String,
    hidden: Boolean,
    isRequired: Boolean,
    eventDispatcher: EventDispatcher? = null,
    private val onSaveValueResult: (List<RecordLinkItemValue>) -> FormValue,
    private val onResetValueResult: (List<RecordLinkItemValue>, List<String>) -> Unit,
    private val formAttributes: LinkedAppFormAttributes
) : FormElementWithValueOf<List<RecordLinkItemValue>>(
    key = key,
    hidden = hidden,
    isRequired = isRequired,
    label = label,
    currentValue = value,
    eventDispatcher = eventDispatcher
) {
    private lateinit var context: Context
    private lateinit var dynamicView: LabelImageSmallView
    /**
     * Identifiers removed through the edit flow accumulate here, and the same id is kept again if
     * it is reported twice.
     */
    private var deletedItems: ArrayList<String> = arrayListOf()

    override fun resetValue() {
        // The callback runs before the base reset, so it sees the current list and the deleted ids
        // first.
        onResetValueResult.invoke(value, deletedItems)
        super.resetValue()
    }

    override fun getView(context: Context): View {
        this.context = context

        return LabelImageSmallView(context, getModel()).apply {
            dynamicView = this
            setOnClickListener {
                this@LinkedAppFormElement.eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this@LinkedAppFormElement)
                launchActivity()
            }
        }
    }

    private fun launchActivity() {
        // When the form is unavailable, the access alert is shown and no editor is opened.
        if (!formAttributes.isFormAvailable) {
            showAlert()
            return
        }

        val destinationAppContext = context
        // A null row id falls back to 0L.
        val rowID = formAttributes.rowID ?: 0L

        // 109 opens a new linked record, 110 edits the existing one
        var partialDraftKey = 109
        var partialDraftIntent = RecordEditorActivity.getNewRecordIntent(
            destinationAppContext,
            rowID,
            null
        )

        // The edit intent is chosen only when the first linked item has a record with a non-null
        // rowID. For example, value = [item with record.rowID 42] with a null formAttributes.rowID
        // gives key 110 and an edit intent for form row 0 and record 42, while an empty list keeps
        // the new-record intent.
        if (value.isNotEmpty()) {
            value.firstOrNull()?.record?.rowID?.let {
                partialDraftKey = 110
                partialDraftIntent =
                    RecordEditorActivity.getEditRecordIntent(
                        destinationAppContext,
                        rowID,
                        value.first().record!!.rowID
                    )
            }
        }

        // Drafts are allowed only when the linked form has no required elements.
        partialDraftIntent.putExtra(
            "RecordEditorActivity.EXTRA_DRAFTS_ALLOWED",
            !formAttributes.hasRequiredElements
        )

        // A launcher is registered under the request code on each launch and is used once for this
        // intent.
        openRecordActivity(
            context = destinationAppContext,
            requestCode = partialDraftKey
        ).launch(partialDraftIntent)
    }

    override fun getFormValue(element: Element): FormValue {
        return onSaveValueResult.invoke(value)
    }

    /**
     * The count text is the record_count plural chosen by value.size, with the size passed as its
     * format argument.
     */
    private fun getModel(): LabelImageSmallViewModel {
        return LabelImageSmallViewModel(
            text = label,
            icon = R.drawable.ic_link_app,
            count = context.resources.getQuantityString(
                R.plurals.record_count,
                value.size,
                value.size
            ),
            false
        )
    }

    private fun showAlert() {
        // The dialog needs an Activity, so any other context type makes this cast throw.
        val activity = context as Activity
        CustomWarningAlertDialog(activity).showAccessRequired()
    }

    private fun openRecordActivity(
        context: Context,
        requestCode : Int
    ): ActivityResultLauncher<Intent> {

        // The context must be an AppCompatActivity or the cast throws; the registry key is the
        // request code as a string, "109" or "110".
        return (context as AppCompatActivity).activityResultRegistry.register(
            requestCode.toString(), ActivityResultContracts.StartActivityForResult()
        ) { result ->
            when (requestCode) {
                109 -> {
                    // A result with no data intent, for example after a cancel, leaves the value
                    // unchanged.
                    result.data?.also { data ->
                        updateValue(data)
                    }
                }
                110 -> {
                    result.data?.also { data ->
                        if (data.extras?.get("EXTRA_FEATURE_DELETED") as? String == null)
                            updateValue(data)
                        else
                            deleteValue(data.extras?.get("EXTRA_FEATURE_DELETED") as? String)
                    }
                }
            }
        }
    }

    private fun updateValue(intent: Intent) {
        // A result without a String identifier extra returns here and leaves the value unchanged.
        intent.extras?.get("EXTRA_FEATURE_IDENTIFIER") as? String ?: return
        // The list is replaced with a single item, so any earlier links are dropped.
        value = listOf(RecordLinkItemValue(intent.extras?.get("EXTRA_FEATURE_IDENTIFIER") as String))
        // Refreshing the view keeps the displayed count in step with value.
        dynamicView.updateInfo(getModel())
    }

    private fun deleteValue(deletedItemID: String?) {
        // Items whose recordIdentifier equals the deleted id are removed; a null id removes only
        // items whose identifier is also null.
        value = value.filter { it.recordIdentifier != deletedItemID }.toMutableList()
        // Only a non-null id is recorded for the later reset callback.
        deletedItemID?.also { deletedItems.add(deletedItemID) }
        dynamicView.updateInfo(getModel())
    }
}
