/*
 * Renders rows of BottomMultipleSelectDialogItem, each with a title, an optional subtitle and a
 * checkbox, and reports checkbox taps by item id. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the item at each position plus the shared callback to the holder, which
 * fills the views and wires the click. The adapter never changes the list or any active flag; the
 * callback's owner does that, while the CheckBox toggles its own displayed state on click.
 */
package com.belvofen.fulcrum.app.filterList.task

import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R

class BottomMultipleSelectAdapter(
    private var bottomMultipleSelectList: MutableList<BottomMultipleSelectDialogItem>,
    private val onAction: ((String) -> Unit)
) :
    RecyclerView.Adapter<BottomMultipleSelectAdapter.MultipleSelectViewHolder>() {

    class MultipleSelectViewHolder(private val view: View) :
        RecyclerView.ViewHolder(view) {

        private var bottomMultipleSelectModel: BottomMultipleSelectDialogItem? = null

        fun bindCard(model: BottomMultipleSelectDialogItem, onAction: ((String) -> Unit)?) {
            bottomMultipleSelectModel = model
            view.findViewById<TextView>(R.id.titleTextView).text = model.title
            view.findViewById<TextView>(R.id.subTitleTextView).text = model.subTitle
            view.findViewById<CheckBox>(R.id.enabledCheckbox).isChecked = model.active

            // Visibility is set both ways because holders are recycled; a holder that once hid an
            // empty subtitle must show it again for the next item.
            if (model.subTitle.isEmpty()) {
                view.findViewById<TextView>(R.id.subTitleTextView).visibility = View.GONE
            } else {
                view.findViewById<TextView>(R.id.subTitleTextView).visibility = View.VISIBLE
            }

            // The listener is replaced on every bind, so a recycled holder reports the id of the
            // item it now shows rather than a previous one.
            view.findViewById<CheckBox>(R.id.enabledCheckbox).setOnClickListener {
                onAction?.invoke(model.id)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleSelectViewHolder {
        Trace.beginSection("FilterAndSortAdapter#inflateItemView")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_bottom_multiple_select_item, parent, false)

        // Sections must be ended on the thread that began them, so the end comes right after
        // inflation and before returning.
        Trace.endSection()
        return MultipleSelectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bottomMultipleSelectList.size
    }

    override fun onBindViewHolder(holder: MultipleSelectViewHolder, position: Int) {
        // The position indexes whatever list this adapter was given, which may be a filtered
        // subset.
        holder.bindCard(bottomMultipleSelectList[position], onAction)
    }
}
