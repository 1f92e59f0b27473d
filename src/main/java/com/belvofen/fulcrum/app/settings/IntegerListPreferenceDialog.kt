/*
 * DialogPreference that stores its value as an int under its key.
 */
package com.belvofen.fulcrum.app.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

/**
 * The context is asserted non-null, so a null context throws at construction.
 */
open class IntegerListPreferenceDialog(context: Context?, attrs: AttributeSet?) : DialogPreference(context!!, attrs) {

    fun setIntVale(value: Int) {
        persistInt(value)
    }

    fun getIntVale(defaultVale: Int): Int {
        return getPersistedInt(defaultVale)
    }
}
