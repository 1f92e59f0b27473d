/*
 * Wraps a non-cancelable AlertDialog built from the loading_item layout. It keeps references to
 * the title and message views so callers can change their text while it is shown.
 */
package com.belvofen.fulcrum.app.util

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import com.belvofen.fulcrum.R

class LoadingDialog(val activity: Activity) {

    private var messageTextView: TextView
    private var titleTextView: TextView
    private var dialog: AlertDialog

    init {
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.loading_item, null)
        messageTextView = dialogView.findViewById(R.id.message_text_view)
        titleTextView = dialogView.findViewById(R.id.title_text_view)

        val builder = AlertDialog.Builder(activity)
        builder.setView(dialogView)
        // Back presses and outside taps do not close the dialog; only dismiss() does.
        builder.setCancelable(false)

        dialog = builder.create()
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun setMessage(message: String) {
        messageTextView.text = message
        // Setting a message also shows the dialog, whereas setTitle only changes the text.
        dialog.show()
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }
}
