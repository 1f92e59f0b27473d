/*
 * Shows a list of work-section cards in a RecyclerView, one row per model. onCreateViewHolder
 * inflates the row layout inside a trace section. onBindViewHolder gives each model to the holder,
 * along with a flag that is true only for the final row. The holder fills in the title, count and
 * icon, sets the divider and spinner, and keeps the model so that a tap on the row runs the
 * model's action.
 */
package com.belvofen.fulcrum.app.overview

import android.os.Trace
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belvofen.fulcrum.R

class MyWorkSectionAdapter(private var myWorkModelList: List<MyWorkSectionModel>) :
    RecyclerView.Adapter<MyWorkSectionAdapter.MyWorkSectionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyWorkSectionViewHolder {
        // Trace sections must be balanced, and endSection closes this one before the holder is
        // built, so the trace measures only inflation.
        Trace.beginSection("MyWorkSectionAdapter#inflateItemView")
        val layoutInflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = layoutInflater.inflate(R.layout.list_item_my_work, parent, false)
        Trace.endSection()
        return MyWorkSectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return myWorkModelList.size
    }

    override fun onBindViewHolder(holder: MyWorkSectionViewHolder, position: Int) {
        val card = myWorkModelList[position]
        // For example, with 3 models only position 2 gets isLast true, so only the last row hides
        // its divider.
        holder.bindCard(card, position == myWorkModelList.size - 1)
    }

    class MyWorkSectionViewHolder(private val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private var myWorkModel: MyWorkSectionModel? = null

        init {
            view.setOnClickListener(this)
        }

        fun bindCard(
            model: MyWorkSectionModel,
            isLast: Boolean,
        ) {
            this.myWorkModel = model
            val titleTextView = view.findViewById<TextView>(R.id.titleTextView)
            titleTextView.text = this.myWorkModel?.title
            val countTextView = view.findViewById<TextView>(R.id.countTextView)
            countTextView.text = this.myWorkModel?.count
            this.myWorkModel?.icon?.let {
                val iconImageButton = view.findViewById<ImageButton>(R.id.iconImageButton)
                iconImageButton.setImageResource(it)
            }
            // Both branches set visibility because a recycled holder may still carry the divider
            // state of an earlier row.
            if (isLast) {
                view.findViewById<View>(R.id.dividerView).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
            }
            // An empty count means the value is still loading
            this.myWorkModel?.count?.let {
                if (it.isEmpty()) {
                    view.findViewById<ProgressBar>(R.id.progressView).visibility = View.VISIBLE
                } else {
                    view.findViewById<ProgressBar>(R.id.progressView).visibility = View.GONE
                }
            }
        }

        override fun onClick(v: View) {
            // A tap before the first bind does nothing because the model is still null.
            myWorkModel?.run { onAction.invoke() }
        }
    }
}
