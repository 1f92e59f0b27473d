/*
 * Inflates a location card, fills its title, description and place text from the
 * LocationViewModel, and embeds a map fragment centered on the model's location. All of this runs
 * once from init, so later changes to the model are not reflected.
 */
package com.belvofen.fulcrum.app.designSystem

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.model.CameraPosition
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.RecordPlacementMapFragment
import com.belvofen.fulcrum.util.LocationUtils

class LocationView(context: Context, private val elementViewModel: LocationViewModel) : ConstraintLayout(context) {

    init {
        inflate(context, R.layout.location_view, this)
        setupItem()
    }

    private fun setupItem() {
        val titleTextView: TextView = this.findViewById(R.id.title_text_view)
        titleTextView.text = elementViewModel.title

        val descriptionTextView: TextView = this.findViewById(R.id.description_text_view)
        descriptionTextView.text = elementViewModel.description

        val cityTextView: TextView = this.findViewById(R.id.city_text_view)
        cityTextView.text = elementViewModel.place

        // LocationUtils.getLatLng turns the Location into the LatLng that CameraPosition needs,
        // and the zoom is always 18 whatever the model holds.
        val configPosition = CameraPosition.fromLatLngZoom(LocationUtils.getLatLng(elementViewModel.location), 18f)
        val mapGoogleFragment = RecordPlacementMapFragment.getInstance(
                elementViewModel.location,
                configPosition,
                true,
                true
        )
        (context as FragmentActivity).supportFragmentManager.run {
            // The view's context must be a FragmentActivity or the cast throws ClassCastException.
            // The map fragment replaces whatever is in R.id.container under a fixed tag, and
            // commit() schedules the transaction rather than running it at once.
            beginTransaction()
                    .replace(R.id.container, mapGoogleFragment, "fulcrum:tag:record_placement_map")
                    .commit()
        }
    }

    companion object {
        const val EMPTY = ""
    }
}
