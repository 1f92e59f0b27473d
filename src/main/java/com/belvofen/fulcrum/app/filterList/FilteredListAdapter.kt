/*
 * Shows FilteredListModel rows in a RecyclerView, using one row layout for the whole list, chosen
 * from filteredListType. Issue rows show a title and a relative date, and all other rows show a
 * title and an item count. onCreateViewHolder picks the holder kind, and onBindViewHolder hands
 * each model to bindCard. bindCard fills the row through the holder's initView and hides the
 * divider only on the last row. Taps are forwarded to the listener, and if the listener is null
 * they do nothing.
 */
package com.belvofen.fulcrum.app.filterList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.util.DateUtils

class FilteredListAdapter(
    private var filteredListModel: List<FilteredListModel>,
    private var listener: FilteredListAdapterListener?,
    private var filteredListType: FilteredListType?
) : RecyclerView.Adapter<FilteredListAdapter.BaseViewHolder>(){

    /**
     * Sealed, so the only holder kinds are the two nested classes below; each must fill its own
     * layout's views in initView.
     */
    sealed class BaseViewHolder(private val view: View, private val listener: FilteredListAdapterListener?)  : RecyclerView.ViewHolder(view) {

        protected abstract fun initView(targetView: View, filteredListModel: FilteredListModel, listener: FilteredListAdapterListener?)

        fun bindCard(filteredListModel: FilteredListModel, isLast: Boolean) {
            initView(view, filteredListModel, listener)
            // Both branches set the divider because RecyclerView reuses views: a row that was last
            // and is later bound at another position must get its divider back.
            if (isLast) {
                view.findViewById<View>(R.id.dividerView).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.dividerView).visibility = View.VISIBLE
            }
        }
    }

    class MyViewHolder(view: View, listener: FilteredListAdapterListener?) : BaseViewHolder(view, listener) {

        override fun initView(
            targetView: View,
            filteredListModel: FilteredListModel,
            listener: FilteredListAdapterListener?
        ) {
            targetView.findViewById<TextView>(R.id.titleTextView).text = filteredListModel.title
            targetView.findViewById<TextView>(R.id.countTextView).text = filteredListModel.itemCount.toString()
            targetView.setOnClickListener {
                // Form rows report the model's formId through openFormFilter.
                listener?.openFormFilter(filteredListModel.formId)
            }
        }

    }

    class MyViewIssueHolder(view: View, listener: FilteredListAdapterListener?) : BaseViewHolder(view, listener) {

        override fun initView(
            targetView: View,
            filteredListModel: FilteredListModel,
            listener: FilteredListAdapterListener?
        ) {
            targetView.findViewById<TextView>(R.id.issue_title).text = filteredListModel.title
            // A null date skips the formatter and leaves the text empty.
            targetView.findViewById<TextView>(R.id.issue_date).text = filteredListModel.date?.let {
                 DateUtils.getRelativeTimeIssuesString(
                    targetView.context,
                    it
                )
            }
            targetView.setOnClickListener {
                // Issue rows also pass formId, here to openRecordFilter.
                listener?.openRecordFilter(filteredListModel.formId)
            }
        }



    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // viewType is ignored, so the type given at construction decides the layout of every row;
        // a null type falls to the filtered-item layout.
        return if (filteredListType == FilteredListType.ISSUE_FILTER){
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_issues, parent, false)
            MyViewIssueHolder(v, listener)
        }else{
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_filtered, parent, false)
            MyViewHolder(v, listener)
        }
    }

    override fun getItemCount(): Int = filteredListModel.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Example: with 3 models, only position 2 (3 - 1) counts as last and hides its divider.
        holder.bindCard(filteredListModel[position], position == filteredListModel.size - 1)
    }
}
