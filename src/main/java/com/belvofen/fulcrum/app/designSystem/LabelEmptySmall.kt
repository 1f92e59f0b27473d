/*
 * Shows a single title line. The layout is inflated, then its title text view gets the model's
 * title once, and nothing here updates it afterwards.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvofen.fulcrum.R

class LabelEmptySmall @kotlin.jvm.JvmOverloads constructor(
    context: Context, labelEmptySmallModel: LabelEmptySmallModel
) : ConstraintLayout(context) {
    private lateinit var title: TextView

    init {
        View.inflate(context, R.layout.label_empty_small, this)
        title = findViewById(R.id.titleTextView)
        title.text = labelEmptySmallModel.title
    }
}
