/*
 * Bottom sheet dialog that shows filterTitle above a vertical list of BottomSheetMenuDialogItem
 * rows. Nothing is inflated until setupDialog is called, which sets the content and wires the list
 * and the close button. Tapping a row runs that item's onAction and then dismisses the dialog,
 * while the close button only dismisses it.
 */
package com.belvofen.fulcrum.app.filterList

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvofen.fulcrum.R

class BottomSheetMenuDialog(context: Context, theme: Int, val filterTitle: String) :
    BottomSheetDialog(context, theme) {

    fun setupDialog(
        items: List<BottomSheetMenuDialogItem>
    ) {
        setContentView(View.inflate(context, R.layout.filter_list_sort_dialog, null))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val title = findViewById<TextView>(R.id.title)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        title?.text = filterTitle

        recyclerView?.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The adapter reports an index into this same items list, so the lookup finds the tapped
        // row's item.
        recyclerView?.adapter = BottomSheetMenuAdapter(items) {
            items[it].onAction()
            dismiss()
        }

        val closeButton = findViewById<ImageButton>(R.id.imageButtonClose)
        closeButton?.setOnClickListener {
            dismiss()
        }
    }
}
