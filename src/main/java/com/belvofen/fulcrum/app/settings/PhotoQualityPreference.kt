/*
 * Photo-quality setting that reuses the integer list preference dialog unchanged.
 */
package com.belvofen.fulcrum.app.settings

import android.content.Context
import android.util.AttributeSet

class PhotoQualityPreference(context: Context, attrs: AttributeSet) :
        IntegerListPreferenceDialog(context, attrs)
