/*
 * Shows a bottom sheet of checkable items with an optional title search, toggling active flags
 * directly on model.items and passing that full list to model.onAction when the dialog is
 * cancelled. setupDialog inflates the content and wires every listener. Before it runs, the view
 * lookups find nothing. Each search query builds a filtered list and installs a fresh adapter over
 * it. Toggles always map back to model.items by id, so the selection survives filtering.
 */
package com.belvofen.fulcrum.app.filterList.task

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.belvofen.fulcrum.app.newRecordEditor.utils.Utilities
import com.belvofen.fulcrum.widget.SearchRelativeLayout

import java.util.Locale

class BottomMultipleSelectDialog(
    val model: BottomMultipleSelectDialogModel,
    context: Context,
    theme: Int
) : BottomSheetDialog(context, theme) {

    /**
     * Every view lookup is null-safe, so a layout lacking one of these views simply skips that
     * behaviour.
     */
    fun setupDialog() {
        val contentView = View.inflate(
            context,
            R.layout.dialog_bottom_multiple_select,
            null
        )
        setContentView(contentView)

        // A transparent window background means only the inflated layout's own background is
        // drawn.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.titleTextView)?.text = model.title
        val sortClose = findViewById<ImageView>(R.id.closeButton)
        val choicesList = findViewById<RecyclerView>(R.id.recyclerView)

        val sortList = findViewById<LinearLayout>(R.id.sortList)
        // The minimum height keeps the sheet from shrinking as filtering shortens the list.
        sortList?.minimumHeight = model.defaultHeight
        val sortSearch = findViewById<ImageView>(R.id.searchButton)
        val searchView = findViewById<ConstraintLayout>(R.id.headerSearch)
        val sortCloseSearch = findViewById<ImageView>(R.id.backButton)
        val sortClearSearch = findViewById<ImageView>(R.id.clearButton)
        val searchRelative = findViewById<SearchRelativeLayout>(R.id.searchRelativeLayout)
        val search = searchRelative?.searchEditText
        search?.hint = context.getString(R.string.choice_search_hint)

        choicesList?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // The offset helper gets true when entering search here and false when leaving it in the
        // back-button handler.
        sortSearch?.setOnClickListener {
            Utilities.setupOffsetFromBottomAndTop(
                this@BottomMultipleSelectDialog,
                true,
                findViewById<LinearLayout>(R.id.sortList)
            )

            searchView?.visibility = View.VISIBLE
            search?.requestFocus()
        }

        sortClose?.setOnClickListener {
            cancel()
        }

        // Leaving search hides the header, clears the query, restores the offset and dismisses the
        // keyboard.
        sortCloseSearch?.setOnClickListener {
            searchView?.visibility = View.GONE
            search?.setText("")
            Utilities.setupOffsetFromBottomAndTop(
                this@BottomMultipleSelectDialog,
                false,
                findViewById<LinearLayout>(R.id.sortList)
            )
            Utilities.hideKeyboard(contentView)
        }
        // The first adapter wraps model.items itself, not a copy.
        choicesList?.adapter = getBottomMultipleSelectAdapter(model.items)

        setEmptyView(model.items)

        // Search is offered only when there is something to search and the model enables it.
        sortSearch?.visibility = run {
            if (model.items.isNotEmpty() && model.searchEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        searchRelative?.imageView?.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the button's space, so the header does not shift when
        // it appears.
        sortClearSearch?.visibility = View.INVISIBLE
        sortClearSearch?.setOnClickListener {
            search?.setText("")
        }
        searchRelative?.setOnSearchQueryChangedListener { searchQuery ->

            sortClearSearch?.visibility = run {
                if (searchQuery == "") {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            }

            // For example, with titles "Alpha" and "Beta" and the query " al", the trimmed query
            // "al" leaves only "Alpha", and the empty views update for that list.
            getList(model.items, searchQuery).let { bottomMultipleSelectList ->
                choicesList?.adapter =
                    getBottomMultipleSelectAdapter(bottomMultipleSelectList)

                setEmptyView(bottomMultipleSelectList)
            }
        }
    }

    /**
     * Chooses among three states. The container shows whenever the displayed list is empty.
     * emptyText shows when the model has items but the query matched none. emptyInitialText shows
     * when the model has no items at all, and the image follows the same split.
     */
    private fun setEmptyView(bottomMultipleSelectList: MutableList<BottomMultipleSelectDialogItem>) {
        findViewById<LinearLayout>(R.id.emptyView)?.visibility = run {
            if (bottomMultipleSelectList.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        findViewById<TextView>(R.id.emptyText)?.visibility = run {
            if (model.items.isNotEmpty() && !bottomMultipleSelectList.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        findViewById<TextView>(R.id.emptyInitialText)?.visibility =
            run { if (model.items.isEmpty()) View.VISIBLE else View.GONE }
        findViewById<TextView>(R.id.emptyInitialText)?.text = model.emptyText
        findViewById<ImageView>(R.id.emptyImageView)?.setImageDrawable(
            ResourcesCompat.getDrawable(
                context.resources,
                if (model.items.isEmpty()) model.initialEmptyImage else model.searchEmptyImage,
                context.theme
            )
        )
    }

    // Toggles the tapped item in the full model list; a single selection closes the dialog.
    private fun getBottomMultipleSelectAdapter(bottomMultipleSelectList: MutableList<BottomMultipleSelectDialogItem>): BottomMultipleSelectAdapter {
        return BottomMultipleSelectAdapter(bottomMultipleSelectList) { id ->
            val index = model.items.indexOfLast { it.id == id }
            model.items[index].active = !model.items[index].active
            // In single-select mode the tap cancels the dialog, which sends the just-toggled list
            // through cancel.
            if (!model.multiSelector) {
                cancel()
            }
        }
    }

    private fun getList(
        bottomMultipleSelectList: MutableList<BottomMultipleSelectDialogItem>,
        searchQuery: String = ""
    ): MutableList<BottomMultipleSelectDialogItem> {
        // The trim predicate strips leading and trailing spaces and control characters. Both sides
        // are lowercased with the default locale. An empty query matches every title, since
        // contains("") is true.
        return searchQuery.trim { it <= ' ' }.let { query ->
            bottomMultipleSelectList.filter {
                it.title.lowercase(Locale.getDefault())
                    .contains(query.lowercase(Locale.getDefault()))
            }.toMutableList()
        }
    }

    override fun cancel() {
        // Runs on every cancel path (close button, single-select tap, and Dialog's own cancels
        // such as back press when cancelable), always passing the full model list.
        super.cancel()
        model.onAction?.invoke(model.items)
    }
}
