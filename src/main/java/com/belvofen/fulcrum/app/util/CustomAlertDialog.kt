/*
 * Shows a non-cancelable confirmation dialog with a title, message, confirm button, optional
 * cancel button and optional password field. show() stores its arguments in fields and then calls
 * Dialog.show(), which runs onCreate on the first show and onStart on every show. onStart copies
 * the stored values into the views through initDialog. Confirm dismisses the dialog and passes the
 * stored dialogId and the typed password to the listener, while cancel only dismisses.
 */
package com.belvofen.fulcrum.app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.belvofen.fulcrum.R

@SuppressLint("SetTextI18n")
class CustomAlertDialog (activity: Activity,
					 private val alertOneButtonClickListener: CustomAlertDialogListener?
) : Dialog(activity) {

	private lateinit var cancelBtn: TextView
	private lateinit var confirmBtn: TextView
	private lateinit var titleView: TextView
	private lateinit var textView: TextView

	private lateinit var passwordContainer: TextInputLayout
	private lateinit var passwordField: EditText

	/**
	 * When true, initDialog shows the password container, and when false it hides it.
	 */
	private var visible = false
	/**
	 * Stored by show() and returned unchanged to the listener on confirm, so callers can tell
	 * which request was confirmed.
	 */
	private var dialogId = 0
	private var title = ""
	private var text = ""
	private var textOkBtn = ""
	private var textCancelBtn = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.dialog_custom_confirm)
		setCancelable(false)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

		titleView = findViewById(R.id.title_view)
		textView = findViewById(R.id.text_view)
		confirmBtn = findViewById(R.id.confirm_btn)
		cancelBtn = findViewById(R.id.cancel_btn)

		passwordContainer = findViewById(R.id.password_container)
		passwordField = findViewById(R.id.password_field)

		viewsClickListenerInit()
	}

	override fun onStart() {
		// Runs before super.onStart so the views hold the new values when the dialog appears;
		// onCreate has already bound the views by this point.
		initDialog()
		super.onStart()
	}

	private fun fillFields(title: String,
						   text: String?,
						   visible: Boolean,
						   dialogId: Int,
						   textOkBtn: String,
						   textCancelBtn: String) {
		clearDialog()
		this.title = title
		this.text = text ?: ""
		this.visible = visible
		this.dialogId = dialogId
		this.textOkBtn = textOkBtn
		this.textCancelBtn = textCancelBtn
	}

	private fun clearDialog() {
		title = ""
		text = ""
	}

	private fun initDialog() {
		// A blank title, message or confirm label leaves whatever the view showed before. For
		// example, show("A", …) and then show("", …) still displays "A".
		if (!title.isBlank()) {
			titleView.text = title
		}
		if (!text.isBlank()) {
			textView.text = text
		}
		if (!textOkBtn.isBlank()) {
			confirmBtn.text = textOkBtn
		}
		// An empty cancel label hides the cancel button entirely
		if (textCancelBtn.isEmpty()) {
			cancelBtn.visibility = View.GONE
		} else {
			cancelBtn.text = textCancelBtn
			cancelBtn.visibility = View.VISIBLE
		}
		// The field is cleared on every show, so a password from an earlier confirmation is not
		// sent again.
		passwordField.setText("")
		passwordContainer.visibility = if (visible) View.VISIBLE else View.GONE
	}

	fun show(title: String,
			 text: String?,
			 visible: Boolean = false,
			 dialogId: Int = DialogId.DEFAULT,
			 textOkBtn: String,
			 textCancelBtn: String = "") {
		fillFields(title, text, visible, dialogId, textOkBtn, textCancelBtn)
		super.show()
	}

	private fun viewsClickListenerInit() {
		confirmBtn.setOnClickListener {
			dismiss()
			// The password is read after dismiss(); the EditText still holds its text at that
			// point.
			alertOneButtonClickListener?.confirmClickListener(dialogId, passwordField.text.toString())
		}
		cancelBtn.setOnClickListener {
			dismiss()
		}
	}
}
