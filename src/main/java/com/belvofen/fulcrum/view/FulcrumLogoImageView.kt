/*
 * Feeds every touch on the image to a GestureDetector and calls the listener's
 * onFulcrumLogoDoubleTap on each double tap; single taps and other gestures do nothing. The
 * listener is optional, and a double tap before one is set is ignored.
 */
package com.belvofen.fulcrum.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * The logo on the sign-in screens; a double tap on it opens the server settings.
 */
class FulcrumLogoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var listener: OnDoubleTapListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the rest of the gesture coming, which double-tap detection
        // needs.
        override fun onDown(e: MotionEvent) = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onFulcrumLogoDoubleTap()
            return true
        }
    })

    init {
        isClickable = true
        setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    fun setOnDoubleTapListener(listener: OnDoubleTapListener) {
        this.listener = listener
    }

    /**
     * As a fun interface, it can be given as a Kotlin lambda.
     */
    fun interface OnDoubleTapListener {
        fun onFulcrumLogoDoubleTap()
    }
}
