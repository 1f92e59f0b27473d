/*
 * Shows a record link field in one of two forms, chosen by isEditable. When isEditable is exactly
 * false, it collects the text values of valueArray's entries into recordsID and shows their count,
 * and a tap opens a filtered list of those linked records. Otherwise it shows recordTitle with a
 * warning icon, and a tap opens RecordEditorActivity for the record id held in value. openFilter
 * uses the context saved by getView, so it must run only after getView. getFormValue always
 * returns null.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.content.Intent
import android.view.View
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.Fulcrum
import com.belvofen.fulcrum.app.RecordEditorActivity
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallView
import com.belvofen.fulcrum.app.designSystem.LabelImageSmallViewModel
import com.belvofen.fulcrum.app.designSystem.LabelSmall
import com.belvofen.fulcrum.app.designSystem.LabelSmallModel
import com.belvofen.fulcrum.app.filterList.FilteredListActivity
import com.belvofen.fulcrum.app.filterList.FilteredListContainerActivity
import com.belvofen.fulcrum.app.filterList.FilteredListType
import com.belvofen.fulcrum.app.filterList.task.TypeTask
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import com.belvofen.fulcrum.model.field.recordlink.RecordLinkValue

class NewRecordLinkElement(label: String, private val recordTitle: String, private val allowUpdatingRecords: Boolean, private val isEditable: Boolean? = true,
                           key: String, value: Long, hidden: Boolean, isRequired: Boolean, val valueArray: RecordLinkValue? = null, eventDispatcher: EventDispatcher? = null) :
        FormElementWithValueOf<Long>(key, hidden, isRequired, label, value, eventDispatcher) {
    /**
     * Filled only in the read-only branch. Its size is the count that is shown, and the whole list
     * is passed to the filter screen.
     */
    private val recordsID: ArrayList<String> = ArrayList()
    override fun getView(context: Context): View {
        this.context = context
        // isEditable is nullable, and both null and true take the editable branch.
        return if (isEditable == false) {
            // If valueArray or its multipleValues is null, nothing is added and the count shows 0.
            valueArray?.multipleValues?.forEach{
                recordsID.add(it.textValue)
            }

            // The count is formatted into the view_linkeds_size resource, read from the
            // application instance's resources rather than from context.
            LabelSmall(context, LabelSmallModel(label,
                    String.format(Fulcrum.getInstance().resources.getString(R.string.view_linkeds_size),
                            recordsID.size.toString()), showColor = true)).also {
                it.setOnClickListener {
                    openFilter(label, FilteredListType.TASK_FILTER)
                }
            }

        } else LabelImageSmallView(context, LabelImageSmallViewModel(label, R.drawable.ic_warning, recordTitle, false)).also {
            it.setOnClickListener {
                eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
                val id = value
                val intent = Intent(context, RecordEditorActivity::class.java)
                intent.putExtra("RecordEditorActivity.EXTRA_RECORD_ID", id)
                // View-only mode is the inverse of allowUpdatingRecords.
                intent.putExtra("RecordEditorActivity.EXTRA_VIEW_ONLY_MODE", !allowUpdatingRecords)
                context.startActivity(intent)
            }
        }
    }

    private fun openFilter(name: String, filter: FilteredListType) {
        // The only call passes TASK_FILTER, so the container activity is the one started here.
        val activityClass = if (filter == FilteredListType.TASK_FILTER) FilteredListContainerActivity::class.java else FilteredListActivity::class.java
        val intent = Intent(context, activityClass)
        intent.putExtra("title", name)
        intent.putExtra("filter", filter)
        intent.putStringArrayListExtra("records_id", recordsID)
        intent.putExtra("type_task", TypeTask.LINKED_TASKS.toString())
        context.startActivity(intent)
    }

    override fun getFormValue(element: Element): FormValue? = null

    /**
     * Assigned at the start of getView. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

}
