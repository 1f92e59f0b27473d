/*
 * Preference that opens a dialog and adds no behaviour to DialogPreference.
 */
package com.belvofen.fulcrum.app.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

class AccountPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs)
