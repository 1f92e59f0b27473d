/*
 * Shows a title and a description with an optional divider, filled from a LabelSmallModel at
 * construction. setInfo also applies a highlight text colour and a fallback for an empty
 * description. updateInfo only resets the text and the divider.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.belvofen.fulcrum.R

class LabelSmall @kotlin.jvm.JvmOverloads constructor(context: Context, model: LabelSmallModel) :
    ConstraintLayout(context) {
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private val dividerView: View

    init {
        View.inflate(context, R.layout.label_small, this)
        titleTextView = findViewById(R.id.titleTextView)
        descriptionTextView = findViewById(R.id.descriptionTextView)
        dividerView = findViewById(R.id.dividerView)
        setInfo(model)
    }

    /**
     * This neither recolours the description nor restores its colour, and it skips the fallback,
     * so an empty description stays empty after an update.
     */
    fun updateInfo(model: LabelSmallModel) {
        titleTextView.text = model.title
        descriptionTextView.text = model.description
        dividerView.isVisible = model.showDivider
    }

    private fun setInfo(model: LabelSmallModel) {
        titleTextView.text = model.title
        descriptionTextView.text = model.description
        dividerView.isVisible = model.showDivider

        // The colour changes only when showColor is true; otherwise the layout's default text
        // colour remains.
        if (model.showColor) {
            descriptionTextView.setTextColor(ContextCompat.getColor(context, R.color.blue_color_tab_bar))
        }
        if (model.showDefault && model.description.isEmpty()) {
            this.descriptionTextView.text= context?.getString(R.string.basemap_none)
        }


    }
}
