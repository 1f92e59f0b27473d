/*
 * Makes a clickable button that sends every touch event to a GestureDetector and reports double
 * taps to the registered OnDoubleTapListener. Each constructor runs setup, so detection is wired
 * however the view is created.
 */
package com.belvofen.fulcrum.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton

class FulcrumHostView : AppCompatButton {

    private lateinit var listener: OnDoubleTapListener

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        setup()
    }

    constructor(context: Context, attr: AttributeSet, defStyle: Int) : super(context, attr, defStyle) {
        setup()
    }

    fun setOnDoubleTapListener(listener: OnDoubleTapListener) {
        this.listener = listener
    }

    private fun setup() {
        isClickable = true
        val mTap = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onDoubleTap(e: MotionEvent): Boolean {
                // setOnDoubleTapListener must be called before the first double tap, because this
                // lateinit listener is read here without a guard.
                listener.onFulcrumHostDoubleTap()
                return true
            }
        })
        setOnTouchListener { _, event ->
            mTap.onTouchEvent(event)
        }
    }

    interface OnDoubleTapListener {
        fun onFulcrumHostDoubleTap()
    }
}
