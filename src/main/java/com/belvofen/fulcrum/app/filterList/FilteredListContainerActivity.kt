package com.belvofen.fulcrum.app.filterList

import android.view.View

/**
 * True shows the view; false uses GONE, freeing its layout space.
 */
fun View.isVisible(enable: Boolean) {
    if (enable) {
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}
