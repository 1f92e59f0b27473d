/*
 * Declares a video-quality preference that inherits IntegerListPreferenceDialog unchanged, adding
 * no members.
 */
package com.belvofen.fulcrum.app.settings

import android.content.Context
import android.util.AttributeSet

class VideoQualityPreference(context: Context?, attrs: AttributeSet?) : IntegerListPreferenceDialog(context, attrs) {
}
