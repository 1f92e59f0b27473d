/*
 * Inflates a fixed layout and exposes its two card views as public mutable fields, so callers can
 * attach click handling or styling. The view itself sets no content or behaviour.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView
import com.belvofen.fulcrum.R

class FlatNoRightIcons @kotlin.jvm.JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null

) : ConstraintLayout(context, attrs) {

    var saveCardView: MaterialCardView? = null
    var resolveCardView: MaterialCardView? = null


    init {
        View.inflate(context, R.layout.flat_no_right_icons, this)
        // Both lookups run after inflation, since the card views exist only once the layout is
        // inflated into this view.
        saveCardView = findViewById(R.id.saveCardView)
        resolveCardView = findViewById(R.id.resolveCardView)
    }

}
