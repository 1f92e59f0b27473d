/*
 * Renders BottomSheetMenuDialogItem rows in a RecyclerView and reports taps by row index rather
 * than by item. Each bind sets the title and shows the check image only when the item is selected.
 * It also attaches a title click listener that calls onAction with the position given at bind
 * time, and the owner maps that index back to its own list.
 */
package com.belvofen.fulcrum.app.filterList

import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R

class BottomSheetMenuAdapter(
    private var bottomSheetMenuSelectList: List<BottomSheetMenuDialogItem>,
    private val onAction: (Int) -> Unit,
) : RecyclerView.Adapter<BottomSheetMenuAdapter.SheetMenuSelectViewHolder>() {

    class SheetMenuSelectViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private var bottomSheetMenuSelectModel: BottomSheetMenuDialogItem? = null

        fun bindCard(model: BottomSheetMenuDialogItem, position: Int, onAction: (Int) -> Unit) {
            bottomSheetMenuSelectModel = model
            view.findViewById<TextView>(R.id.titleTextView).text = model.title

            // The listener sits on the title view only, and the position it reports is captured at
            // bind time.
            view.findViewById<TextView>(R.id.titleTextView).setOnClickListener {
                onAction(position)
            }

            // INVISIBLE, not GONE, keeps the check image's space reserved when the item is
            // unselected.
            view.findViewById<ImageView>(R.id.selectImageView).visibility = if(model.isSelected) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SheetMenuSelectViewHolder {
        Trace.beginSection("FilterSortByAdapter#inflateItemView")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_bottom_sheet_select_item, parent, false)
        Trace.endSection()
        return SheetMenuSelectViewHolder(view)
    }

    override fun getItemCount(): Int {
        return bottomSheetMenuSelectList.size
    }

    override fun onBindViewHolder(holder: SheetMenuSelectViewHolder, position: Int) {
        holder.bindCard(bottomSheetMenuSelectList[position], position, onAction)
    }
}
