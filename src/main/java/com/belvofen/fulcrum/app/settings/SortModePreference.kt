/*
 * Declares a sort-mode preference that inherits IntegerListPreferenceDialog unchanged, adding no
 * members.
 */
package com.belvofen.fulcrum.app.settings

import android.content.Context
import android.util.AttributeSet

class SortModePreference(context: Context?, attrs: AttributeSet?) : IntegerListPreferenceDialog(context, attrs) {
}
