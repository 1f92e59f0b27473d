/*
 * Shows a non-cancelable warning dialog with an icon, title, subtitle, body text and buttons. The
 * view binding is inflated when the dialog is constructed, so show() can write straight into the
 * views before calling Dialog.show(). onStart then reveals the subtitle and the cancel button only
 * when they hold text. Confirm only dismisses, and cancel runs the optional onCancelAction first.
 * The extension functions fill in preset warnings from string resources.
 */
package com.belvofen.fulcrum.app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.annotation.DrawableRes
import com.belvofen.fulcrum.databinding.DialogWarningCustomConfirmBinding
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.validation.FeatureValidationError

class CustomWarningAlertDialog(
	activity: Activity,
	private val onCancelAction : (() -> Unit)? = null
) : Dialog(activity) {

	/**
	 * Inflated at construction, so every binding view exists before fillFields writes to it.
	 */
	private var binding = DialogWarningCustomConfirmBinding.inflate(layoutInflater)

	private var visible = false
	private var dialogId = 0

	init {
		setContentView(binding.root)
		setCancelable(false)
		window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

		viewsClickListenerInit()
	}

	private fun fillFields(
		textAttributes: DialogTextAttributes,
		visible: Boolean,
		dialogId: Int,
		textOkBtn: String,
		textCancelBtn: String,
		@DrawableRes icon: Int) {

		this.visible = visible
		this.dialogId = dialogId
		binding.iconImage.setImageResource(icon)
		binding.titleView.text = textAttributes.title
		binding.subtitleView.text = textAttributes.subtitle
		// A null body is shown as empty text.
		binding.textView.text = textAttributes.body ?: ""
		binding.confirmBtn.text = textOkBtn
		binding.cancelBtn.text = textCancelBtn
	}


	override fun onStart() {
		setup()
		super.onStart()
	}

	private fun setup() {
		// These checks only ever set VISIBLE and never hide a view. A subtitle or cancel button
		// revealed once therefore stays visible on later shows of the same instance.
		if (!binding.subtitleView.text.isBlank()) {
			binding.subtitleView.visibility = View.VISIBLE
		}
		if (!binding.cancelBtn.text.isBlank()) {
			binding.cancelBtn.visibility = View.VISIBLE
		}
	}

	fun show(
		textAttributes: DialogTextAttributes,
		visible: Boolean = false,
		dialogId: Int = DialogId.DEFAULT,
		textOkBtn: String,
		textCancelBtn: String = "",
		@DrawableRes icon: Int
	) {
		fillFields(textAttributes, visible, dialogId, textOkBtn, textCancelBtn, icon )
		super.show()
	}

	@SuppressLint("SetTextI18n")
	private fun viewsClickListenerInit() {
		binding.confirmBtn.setOnClickListener {
			this.dismiss()
		}
		binding.cancelBtn.setOnClickListener {
			// The cancel action runs before dismiss, while the dialog is still showing.
			onCancelAction?.invoke()
			dismiss()
		}
	}

}

/**
 * Single-button warning: textCancelBtn keeps its "" default, so setup leaves the cancel button's
 * visibility unchanged.
 */
fun CustomWarningAlertDialog.showAccessRequired() {
	val textAttributes = DialogTextAttributes(
		title = context.getString(R.string.warning_alert_title),
		subtitle = context.getString(R.string.warning_alert_message),
		body = ""
	)
	show(
		textAttributes = textAttributes,
		visible = false,
		dialogId = DialogId.DISCARD_CHANGES,
		textOkBtn = context.getString(R.string.okay),
		icon = R.drawable.warning
	)
}

/**
 * Two-button variant: the non-empty go_back label lets setup reveal the cancel button, which also
 * triggers onCancelAction.
 */
fun CustomWarningAlertDialog.showDraftsNotAllowed() {
	val textAttributes = DialogTextAttributes(
		title = context.getString(R.string.link_records_draft_title),
		subtitle = context.getString(R.string.link_records_draft_text),
		body = ""
	)
	show(
		textAttributes = textAttributes,
		visible = false,
		dialogId = DialogId.DISCARD_CHANGES,
		textOkBtn = context.getString(R.string.continue_editing),
		textCancelBtn = context.getString(R.string.go_back),
		icon = R.drawable.warning
	)
}

fun CustomWarningAlertDialog.showDraftsNotAllowedOnSave(errors: List<FeatureValidationError>) {
	// Each error becomes one "-"-prefixed line, so the messages "Name" and "Date" give
	// "-Name\n-Date". An empty list gives "", which setup does not reveal.
	val labelsString = errors.joinToString(separator = "\n") { error -> "-" + error.message }
	val textAttributes = DialogTextAttributes(
		title = context.getString(R.string.link_records_draft_title),
		subtitle = labelsString,
		body = context.getString(R.string.link_records_draft_text),
	)
	show(
		textAttributes = textAttributes,
		visible = false,
		dialogId = DialogId.DISCARD_CHANGES,
		textOkBtn = context.getString(R.string.okay),
		textCancelBtn = "",
		icon = R.drawable.warning
	)
}
