/*
 * Renders a status row with a title, a count, an optional icon and several parts that can be
 * toggled, all driven by a LabelImageSmallViewModel. The constructor inflates the layout, caches
 * each child view and then runs setupItem. updateInfo swaps in a new model and reruns the same
 * setup, so every view is refreshed from it. showSelected decides when the select prompt appears,
 * and setupItem may replace an empty count with fallback text.
 */
package com.belvofen.fulcrum.app.designSystem

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvofen.fulcrum.R

@SuppressLint("CustomViewStyleable")
class LabelImageSmallView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    private var elementViewModel: LabelImageSmallViewModel
) : ConstraintLayout(context) {
    private lateinit var titleTextView: TextView
    private lateinit var countTextView: TextView
    private lateinit var imageView: ImageView
    private lateinit var select: TextView
    private lateinit var required: TextView
    private lateinit var divider: View
    private lateinit var margin: View


    init {
        View.inflate(context, R.layout.label_image_small_design_system, this)
        titleTextView = findViewById(R.id.status_text_view)
        countTextView = findViewById(R.id.count_status_text_view)
        imageView = findViewById(R.id.icon_status_image_view)
        select = findViewById(R.id.select_text_view)
        required = findViewById(R.id.required_text_view)
        divider = findViewById(R.id.dividerView)
        margin= findViewById(R.id.marginView)
        setupItem()
    }

    private fun setupItem() {
        titleTextView.text = elementViewModel.text
        countTextView.text = elementViewModel.count
        titleTextView.isEnabled = elementViewModel.isEditable
        // A null icon leaves the current image untouched, so after updateInfo a previous model's
        // icon stays visible.
        elementViewModel.icon?.let { imageView.setImageResource(it) }
        required.visibility = if (elementViewModel.isRequired) View.VISIBLE else View.GONE
        select.visibility = if (showSelected()) View.VISIBLE else View.GONE

        divider.visibility = if (elementViewModel.showDivider) View.VISIBLE else View.GONE
        margin.visibility = if (elementViewModel.showMargin) View.VISIBLE else View.GONE

        // This runs after the count is set so that the fallback replaces an empty count. For
        // example, count "" with showDefault true shows the fallback string, and showSelected
        // returns false, so the select prompt is gone.
        if (elementViewModel.showDefault && elementViewModel.count.isEmpty()) {
            this.countTextView.text= countTextView.context?.getString(R.string.basemap_none)
        }
    }

    fun updateInfo(model: LabelImageSmallViewModel) {
        this.elementViewModel = model
        setupItem()
    }

    fun showSelected(): Boolean {
        return elementViewModel.isEditable && elementViewModel.count.isEmpty() && !elementViewModel.showDefault
    }


}
