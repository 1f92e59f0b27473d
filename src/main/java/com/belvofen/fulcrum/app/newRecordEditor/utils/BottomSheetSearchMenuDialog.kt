/*
 * Bottom-sheet dialog that lists the model's items, lets the user filter them by title and reports
 * the chosen item's id. Nothing is wired in the constructor; setupDialog inflates the layout,
 * fills in the title and height, sets the empty-state views, attaches the list and hooks up the
 * buttons. Each change to the query filters the full model.items, swaps in a new adapter over the
 * result and refreshes the empty state. Tapping a row calls model.onAction with its id and then
 * dismisses the dialog.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.widget.SearchRelativeLayout

import java.util.Locale

class BottomSheetSearchMenuDialog(
    val model: BottomSheetSearchMenuDialogModel,
    context: Context,
    theme: Int
) :
    BottomSheetDialog(context, theme) {

    fun setupDialog() {
        val contentView = View.inflate(
            this.context,
            R.layout.dialog_bottom_multiple_select,
            null
        )
        setContentView(contentView)

        // The transparent window background lets the layout's own background show instead of the
        // dialog's default one.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView?.text = model.title
        val searchLinearLayout = findViewById<LinearLayout>(R.id.sortList)
        // The minimum height holds the sheet at the model's size even when the list is short or
        // empty.
        searchLinearLayout?.minimumHeight = model.defaultHeight

        setEmptyView(model.items)
        val searchButtonImageView = findViewById<ImageView>(R.id.searchButton)
        // With no items there is nothing to filter, so the search button is hidden.
        searchButtonImageView?.visibility = if (model.items.isEmpty()) View.GONE else View.VISIBLE
        val searchRelativeLayout =  findViewById<SearchRelativeLayout>(R.id.searchRelativeLayout)
        searchRelativeLayout?.imageView?.visibility = View.GONE

        val clearButtonImageView = findViewById<ImageView>(R.id.clearButton)
        // The clear button starts hidden and shows only while the query is non-empty.
        clearButtonImageView?.visibility = View.INVISIBLE


        setRecycler()
        setOnclick(contentView)
    }

    private fun setRecycler() {
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter = getBottomSelectAdapter(model.items)
    }

    private fun setOnclick(contentView: View) {
        val editText = findViewById<SearchRelativeLayout>(R.id.searchRelativeLayout)?.searchEditText
        editText?.hint = context.getString(R.string.choice_search_hint)


        // cancel() also runs any cancel listener before it dismisses the dialog.
        findViewById<ImageView>(R.id.closeButton)?.setOnClickListener {
            cancel()
        }

        // Back closes the search: it hides the header, empties the query, calls the offset helper
        // with false and hides the keyboard.
        findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            findViewById<ConstraintLayout>(R.id.headerSearch)?.visibility = View.GONE
            editText?.setText("")
            Utilities.setupOffsetFromBottomAndTop(this, false, findViewById<LinearLayout>(R.id.sortList))
            Utilities.hideKeyboard(contentView)
        }
        // The offset helper is called with true as the search header opens; back calls it with
        // false.
        findViewById<ImageView>(R.id.searchButton)?.setOnClickListener {
            Utilities.setupOffsetFromBottomAndTop(this, true, findViewById<LinearLayout>(R.id.sortList))
            findViewById<ConstraintLayout>(R.id.headerSearch)?.visibility = View.VISIBLE
            editText?.requestFocus()

        }
        findViewById<ImageView>(R.id.clearButton)?.setOnClickListener{
            editText?.setText("")
        }
        // Each query filters the full model.items rather than the last result, so deleting
        // characters widens the list again.
        findViewById<SearchRelativeLayout>(R.id.searchRelativeLayout)?.setOnSearchQueryChangedListener {
            findViewById<ImageView>(R.id.clearButton)?.visibility = if (it.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            val newList = getList(model.items, it)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                getBottomSelectAdapter(newList)
            setEmptyView(newList)
        }

    }

    /**
     * Three cases. With no items at all, the empty view, the initial text and initialEmptyImage
     * show. With items but no match, the empty view, emptyText and searchEmptyImage show. With
     * matches, the empty view is hidden.
     */
    private fun setEmptyView(list: List<BottomSearchSelectItem>) {
        findViewById<LinearLayout>(R.id.emptyView)?.visibility =
            if (list.isEmpty()) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.emptyText)?.visibility =
            if (model.items.isEmpty() || list.isNotEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.emptyInitialText)?.visibility =
            if (model.items.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.emptyInitialText)?.text = model.emptyText

        val drawable: Drawable? = ResourcesCompat.getDrawable(context.resources, if(model.items.isEmpty()) model.initialEmptyImage else model.searchEmptyImage, context.theme)
        findViewById<ImageView>(R.id.emptyImageView)?.setImageDrawable(drawable)
    }


    /**
     * The dialog is dismissed after every tap, even when onAction is null.
     */
    private fun getBottomSelectAdapter(list: MutableList<BottomSearchSelectItem>) : BottomSearchSelectAdapter {
        return BottomSearchSelectAdapter(list) {
            model.onAction?.invoke(it)
            dismiss() }
    }



    /**
     * Trimming drops spaces and control characters at both ends, and both sides are lowercased in
     * the default locale. For example, "  Ab " becomes "ab" and matches "Cabin". An empty query
     * matches every title. The result is a new list, so model.items is left unchanged.
     */
    private fun getList(list: MutableList<BottomSearchSelectItem>, search: String = "") : MutableList<BottomSearchSelectItem>{
        val searchText = search.trim { it <= ' ' }
        return list.filter { it.title.lowercase(Locale.getDefault()).contains(searchText.lowercase(Locale.getDefault())) }.toMutableList()

    }
}
