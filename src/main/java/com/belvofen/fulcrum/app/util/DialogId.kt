/*
 * Integer ids that callers pass to show() to tag which dialog a confirmation came from.
 */
package com.belvofen.fulcrum.app.util

object DialogId {
    const val CONFIRM_ACCESS_DIALOG_ID = 1
    const val INVALID_CREDENTIALS_DIALOG_ID = 2
    const val FILE_NOT_AVALIBLE = 3
    const val DISCARD_CHANGES = 4
    const val DEFAULT = 5
}
