/*
 * Keeps a checked flag on an image view and exposes it as the state_checked drawable state, so
 * state-list drawables can reflect it. Changing the flag through setChecked or toggle refreshes
 * the drawable state only when the value actually changes. Any click listener set on the view is
 * wrapped so that the flag toggles before the caller's listener runs.
 */
package com.belvofen.fulcrum.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageView

class CheckableImageView : AppCompatImageView, Checkable {
    private var checked = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Requests one extra slot so CHECKED_STATE_SET can be merged into the returned array
        // without overflowing it.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return drawableState
    }

    override fun setChecked(checked: Boolean) {
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun setOnClickListener(onClickListener: OnClickListener?) {
        super.setOnClickListener(OnClickListener { v ->
            toggle()
            onClickListener?.onClick(v)
        })
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
    }
}
