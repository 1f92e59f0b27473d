/*
 * Binds a list of FilterAndSortModel entries to RecyclerView rows and styles each row as active or
 * inactive. bindCard copies the title and count into the row, shows or hides the arrow, divider,
 * icon and count badge from the model's flags, and then applies one of the two color sets. The
 * holder keeps the bound model in a field, and its click listener reads that field at tap time. A
 * recycled holder therefore runs the onAction of the row it currently shows.
 */
package com.belvofen.fulcrum.app.filterList

import android.graphics.PorterDuff
import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView
import com.belvofen.fulcrum.R

class FilterAndSortAdapter(
    private var filterAndSortModelList: List<FilterAndSortModel>,
) : RecyclerView.Adapter<FilterAndSortAdapter.FilterAndSortViewHolder>() {

    class FilterAndSortViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Set on every bind and read by the click listener, so a tap follows the latest bound
         * model.
         */
        private var filterAndSortModel: FilterAndSortModel? = null

        fun bindCard(model: FilterAndSortModel) {
            filterAndSortModel = model
            view.findViewById<TextView>(R.id.titleTextView).text = model.title
            view.findViewById<ImageView>(R.id.arrowImageView).visibility = if (model.arrow) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.dividerView).visibility = if (model.divider) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.countTextView).text = model.count.toString()
            // The badge shows only for positive counts: a count of 0 hides it, and a count of 3
            // shows it with the text 3.
            view.findViewById<MaterialCardView>(R.id.countCardView).visibility = if (model.count > 0) View.VISIBLE else View.GONE
            view.findViewById<ImageView>(R.id.iconImageView).visibility = if (model.icon) View.VISIBLE else View.GONE
            // Both branches set the title color, arrow tint and card background, so a recycled row
            // never keeps the previous row's values for these.
            if (model.active) setActiveStyle() else setInactiveStyle()
            view.setOnClickListener {
                filterAndSortModel?.onAction?.invoke()
            }
        }

        /**
         * Default look: dark title, arrow tinted with SRC_IN using the unselected tab color, and a
         * white card.
         */
        private fun setInactiveStyle() {
            view.findViewById<TextView>(R.id.titleTextView).setTextColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.black_color_toolbar_title
                )
            )
            view.findViewById<ImageView>(R.id.arrowImageView).setColorFilter(
                ContextCompat.getColor(
                    view.context,
                    R.color.color_tab_bar_unselected
                ), PorterDuff.Mode.SRC_IN
            )
            view.findViewById<MaterialCardView>(R.id.cardViewSort).setCardBackgroundColor(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                )
            )
        }

        /**
         * Highlighted look: white title and arrow over the carousel_action_text card color, with
         * no card stroke.
         */
        private fun setActiveStyle() {
            view.findViewById<TextView>(R.id.titleTextView).setTextColor(
                ContextCompat.getColor(view.context, R.color.white)
            )
            view.findViewById<ImageView>(R.id.arrowImageView).setColorFilter(
                ContextCompat.getColor(view.context, R.color.white)
            )
            view.findViewById<MaterialCardView>(R.id.cardViewSort).setCardBackgroundColor(
                ContextCompat.getColor(view.context, R.color.carousel_action_text)
            )
            view.findViewById<MaterialCardView>(R.id.cardViewSort).strokeWidth = 0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterAndSortViewHolder {
        // Inflation is wrapped in a named trace section so it appears in system traces.
        Trace.beginSection("FilterAndSortAdapter#inflateItemView")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_filter_and_sort, parent, false)
        Trace.endSection()
        return FilterAndSortViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterAndSortModelList.size
    }

    override fun onBindViewHolder(holder: FilterAndSortViewHolder, position: Int) {
        holder.bindCard(filterAndSortModelList[position])
    }
}
