/*
 * Holds stateless helpers for the record editor, exposed through a companion object so they can be
 * called without an instance. They measure the usable screen height, hide the keyboard, and
 * configure a bottom sheet dialog's expanded offset, its initial state, and the matching
 * background of an optional list.
 */
package com.belvofen.fulcrum.app.newRecordEditor.utils

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.hideKeyboard

class Utilities {

    companion object {


        /**
         * Pixel gap left above a fully expanded bottom sheet, applied as the behavior's
         * expandedOffset.
         */
        private const val HEIGHT_TOP = 150

        /**
         * On API 30 and later the context must be an Activity, because it is cast. The result is
         * the window height minus the top and bottom system bar insets, for example 2400 - 80 - 48
         * = 2272. Earlier versions read the default display's heightPixels, and this stays 0 if
         * the display manager or display is unavailable.
         */
        fun getScreenHeight(context: Context): Int {
            val point: Int
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val windowMetrics = (context as Activity).windowManager.currentWindowMetrics
                val insets = windowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
                // Calculate the available screen height
                point = windowMetrics.bounds.height() - insets.top - insets.bottom
            } else {
                val metrics: DisplayMetrics = DisplayMetrics()
                ContextCompat.getSystemService(context, DisplayManager::class.java)?.getDisplay(Display.DEFAULT_DISPLAY)?.getMetrics(metrics)
                point = metrics.heightPixels
            }
            return point
        }

        fun hideKeyboard(view: View) = view.hideKeyboard()

        fun setupOffsetFromBottomAndTop(dialog: BottomSheetDialog, isExpanded: Boolean, sortList: LinearLayout?) {
            val behavior = dialog.behavior
            // expandedOffset only takes effect when fit-to-contents is off, so this must stay
            // false for HEIGHT_TOP to apply.
            behavior.isFitToContents = false
            behavior.expandedOffset = HEIGHT_TOP
            behavior.state = if (isExpanded) {

                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
            // The background follows the chosen state: white when expanded, rounded when
            // collapsed. A null sortList leaves every background unchanged.
            if (isExpanded) {
                if (sortList != null) {
                    sortList.setBackgroundResource(R.drawable.bg_dialog_white)
                }
            } else {
                if (sortList != null) {
                    sortList.setBackgroundResource(R.drawable.rounded_dialog)
                }
            }
        }
    }
}
