@file:JvmName("CustomWarningAlertDialogKt")

package com.belvofen.fulcrum.app.util

import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.model.validation.FeatureValidationError

/**
 * No cancel label is given, so setup does not reveal the cancel button.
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

fun CustomWarningAlertDialog.showDraftsNotAllowed() {
	val textAttributes = DialogTextAttributes(
		title = context.getString(R.string.link_records_draft_title),
		subtitle = context.getString(R.string.link_records_draft_text),
		body = ""
	)
	// A non-blank cancel label makes setup show the cancel button, which runs onCancelAction.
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
	// One line per error, each with a leading "-": messages "A" and "B" give "-A\nB" joined as
	// "-A" and "-B" on two lines. An empty list gives "", which leaves the subtitle unrevealed.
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
