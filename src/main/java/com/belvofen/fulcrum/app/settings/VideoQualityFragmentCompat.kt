/*
 * Builds the video-quality picker from the capture qualities the rear camera reports, plus one
 * profile made with no arguments. The private builder fills the dialog rows and the
 * supportedProfiles array in the same order. The row listener stores the tapped index in selected
 * before calling onDialogClosed(true), which maps that index back to a profile code and writes it
 * to the preference. No OK or Cancel buttons are shown, so a tap is the only way to commit.
 */
package com.belvofen.fulcrum.app.settings

import android.content.DialogInterface
import android.media.CamcorderProfile
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceDialogFragmentCompat
import com.belvofen.fulcrum.util.CameraUtils
import com.belvofen.fulcrum.util.FulcrumCamcorderProfile

class VideoQualityFragmentCompat : PreferenceDialogFragmentCompat() {
    /**
     * Profile codes indexed like the dialog rows; stays null until the dialog builder has run,
     * which onDialogClosed checks before indexing.
     */
    private var supportedProfiles: Array<Int?>? = null
    private var selected: Int = -1

    companion object {
        fun newInstance(key: String?): VideoQualityFragmentCompat {
            val fragment = VideoQualityFragmentCompat()
            val bundle = Bundle(1)
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onPrepareDialogBuilder(builder: androidx.appcompat.app.AlertDialog.Builder) {
        onPrepareDialogBuilder(builder, DialogInterface.OnClickListener { dialog, which ->
            selected = which
            onDialogClosed(true)
            dialog.dismiss()
        })

        builder.setPositiveButton(null, null)
        builder.setNegativeButton(null, null)
    }

    private fun onPrepareDialogBuilder(builder: AlertDialog.Builder, listener: DialogInterface.OnClickListener) {

        var idx = 0

        val labels = ArrayList<String>()
        val values = ArrayList<Int>()

        val rearCameraId = CameraUtils.getRearCameraID()

        // Qualities are probed from highest to lowest resolution, so rows appear in that order,
        // and unsupported ones are left out; a camera without 2160P starts the list at 1080P.
        if (CamcorderProfile.hasProfile(rearCameraId, CamcorderProfile.QUALITY_2160P)) {
            val profile = FulcrumCamcorderProfile(CamcorderProfile.QUALITY_2160P)
            labels.add(profile.userFriendlyString)
            values.add(profile.camcorderProfile)
        }
        if (CamcorderProfile.hasProfile(rearCameraId, CamcorderProfile.QUALITY_1080P)) {
            val profile = FulcrumCamcorderProfile(CamcorderProfile.QUALITY_1080P)
            labels.add(profile.userFriendlyString)
            values.add(profile.camcorderProfile)
        }
        if (CamcorderProfile.hasProfile(rearCameraId, CamcorderProfile.QUALITY_720P)) {
            val profile = FulcrumCamcorderProfile(CamcorderProfile.QUALITY_720P)
            labels.add(profile.userFriendlyString)
            values.add(profile.camcorderProfile)
        }
        if (CamcorderProfile.hasProfile(rearCameraId, CamcorderProfile.QUALITY_480P)) {
            val profile = FulcrumCamcorderProfile(CamcorderProfile.QUALITY_480P)
            labels.add(profile.userFriendlyString)
            values.add(profile.camcorderProfile)
        }

        val profile = FulcrumCamcorderProfile()

        // Added only if its code is not already listed, so this profile is always present and
        // never duplicated.
        if (!values.contains(profile.camcorderProfile)) {
            labels.add(profile.userFriendlyString)
            values.add(profile.camcorderProfile)
        }

        val entries: Array<CharSequence?> = arrayOfNulls(labels.size)

        supportedProfiles = arrayOfNulls(values.size)
        // labels and values grew in lockstep, so idx is a valid position in both and entries lines
        // up with supportedProfiles.
        for (label in labels) {
            entries[idx] = label
            supportedProfiles!![idx] = values[idx]
            ++idx
        }

        // Yields -1 when the stored quality is not among the rows, and the dialog then opens with
        // no row checked.
        val selectedIndex = values.indexOf(UserSettings.getVideoCaptureQuality(context))

        builder.setSingleChoiceItems(entries, selectedIndex, listener)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult && supportedProfiles != null) {
            val value = supportedProfiles!![selected]

            value?.let {
                (preference as IntegerListPreferenceDialog).setIntVale(value)
            }
        }
    }
}
