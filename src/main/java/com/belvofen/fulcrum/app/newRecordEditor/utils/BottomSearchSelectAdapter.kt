/*
 * RecyclerView adapter that shows one row per item, with the item's title and a selection image
 * that is visible only when the item is active. Each row is inflated from one layout, and each
 * bind sets the row's title, the image's visibility and a click listener that passes the item's id
 * to the callback given at construction. The adapter keeps the list it was given and never signals
 * changes, so the search dialog here builds a new adapter for each filtered list.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R

class BottomSearchSelectAdapter(
    private var bottomSearchSelectList: MutableList<BottomSearchSelectItem>,
    private val onAction: (id: String) -> Unit
) :
    RecyclerView.Adapter<BottomSearchSelectAdapter.MultipleSelectViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MultipleSelectViewHolder {

        // The trace section covers only the layout inflation and is closed before the holder is
        // built.
        Trace.beginSection("FilterAndSortAdapter#inflateItemView")

        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val cardView = inflater.inflate(R.layout.dialog_bottom_search_select_item, parent, false)

        Trace.endSection()

        return MultipleSelectViewHolder(cardView)
    }

    override fun getItemCount(): Int {
        return bottomSearchSelectList.size
    }

    override fun onBindViewHolder(
        holder: MultipleSelectViewHolder,
        position: Int
    ) {
        holder.bindCard(bottomSearchSelectList[position], onAction)
    }

    class MultipleSelectViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private var bottomSearchSelectModel: BottomSearchSelectItem? = null

        fun bindCard(
            model: BottomSearchSelectItem,
            onAction: ((String) -> Unit)?
        ) {
            bottomSearchSelectModel = model

            view.findViewById<TextView>(R.id.titleTextView).text = model.title
            // INVISIBLE keeps the image's space, so titles line up whether a row is active or not.
            view.findViewById<ImageView>(R.id.selectImageView).visibility = if (model.active) View.VISIBLE else View.INVISIBLE
            // Each bind replaces the listener, so a recycled holder reports the id of the item it
            // shows now.
            view.setOnClickListener { onAction?.invoke(model.id) }
        }
    }

}
