/*
 * Callback from CustomAlertDialog's confirm button, giving the dialog id and the entered password.
 */
package com.belvofen.fulcrum.app.util

interface CustomAlertDialogListener {
    fun confirmClickListener(dialogId: Int, password: String)
}
