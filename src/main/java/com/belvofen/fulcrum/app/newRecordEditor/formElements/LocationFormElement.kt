/*
 * Shows a record's position as a location card with a coordinate string and a locality found by
 * reverse geocoding, and opens a placement screen when the card is tapped. getView builds the
 * card, registers a result callback on the hosting AppCompatActivity and hides the card when both
 * coordinates are 0.0. A tap sends a copy of the current coordinates to RecordPlacementActivity
 * through that launcher, and a Location returned under the placement extra replaces value.
 * getFormValue always returns null, so this element adds nothing to the saved form values.
 */
package com.belvofen.fulcrum.app.newRecordEditor.formElements

import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.view.View
import android.widget.Button
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.belvofen.fulcrum.R
import com.belvofen.fulcrum.app.RecordPlacementActivity
import com.belvofen.fulcrum.app.designSystem.LocationView
import com.belvofen.fulcrum.app.designSystem.LocationViewModel
import com.belvofen.fulcrum.model.FormValue
import com.belvofen.fulcrum.model.field.Element
import java.io.IOException
import java.util.Locale

class LocationFormElement(key: String, value: Location, hidden: Boolean = true, isRequired: Boolean = false, label: String = "", eventDispatcher: EventDispatcher? = null) : FormElementWithValueOf<Location>(key, hidden, isRequired, label, value, eventDispatcher) {

    /**
     * Null until getView registers it; until then the safe call in openMap skips the launch.
     */
    private var mapLauncher: ActivityResultLauncher<Intent>? = null

    // The map is hidden while no position has been set; the stored flag is not consulted.
    var shouldHideMap = false
        get() = value.latitude == 0.0 && value.longitude == 0.0

    override fun getView(context: Context): View {

        // The coordinates come from Double string templates, e.g. 12.5 and -3.25 give "12.5,
        // -3.25". The place lookup runs again on each getView call.
        val locationViewModel = LocationViewModel(context.getString(R.string.location),
                "${value.latitude}, ${value.longitude}", isEditable = true, isReadOnly = true, location = value, place = getPlace(context))

        mapLauncher = getActivityLauncher(100, context)

        val locationView = LocationView(context, locationViewModel)

        if (shouldHideMap) {
            locationView.visibility = View.GONE
        }

        // The inner button and the card itself both lead to openMap, so a tap on either opens the
        // map.
        locationView.findViewById<Button>(R.id.container_clickable)
                .setOnClickListener {
                    openMap(context)
                }

        locationView.setOnClickListener {
            openMap(context)
        }

        return locationView
    }

    override fun getFormValue(element: Element): FormValue? = null

    private fun openMap(context: Context) {
        // A fresh Location with an empty provider carries only latitude and longitude, so fields
        // such as altitude or accuracy are not passed on.
        val newLocation = Location("")
                    newLocation.latitude = value.latitude
                    newLocation.longitude = value.longitude
                    val intent = RecordPlacementActivity.getIntentReadOnly(context, newLocation, false)
                    // A null intent means nothing is launched, but focus is still cleared below.
                    if (intent != null) {
                        mapLauncher?.launch(intent)
                    }
        eventDispatcher?.dispatch(ValueChangeEvent.CleanFocus, this)
    }

    private fun getActivityLauncher(requestCode: Int, context: Context): ActivityResultLauncher<Intent> {

        // Throws ClassCastException unless context is an AppCompatActivity. The request code is
        // used only as the registry key string "100".
        return (context as AppCompatActivity).activityResultRegistry.register(requestCode.toString(), ActivityResultContracts.StartActivityForResult()) { activityResult: ActivityResult ->
            val resultData: Intent? = activityResult.data
            // A result without data leaves value unchanged.
            resultData?.let {
                onSetGeometryActivityResult(it)
            }
        }
    }

    private fun onSetGeometryActivityResult(data: Intent) {
        val extras = data.extras ?: return
        // Missing extras, or no Location under this key, leave value unchanged. The card that is
        // already built keeps its old text until getView runs again.
        val location: Location? = extras.getParcelable("RecordPlacementActivity.EXTRA_LOCATION")
        location?.let {
            value = location
        }
    }

    private fun getPlace(context: Context): String {

        // Looked up synchronously while the view is built. At most one address is requested. No
        // network, no address or an address without a locality all give "".
        val geocoder = Geocoder(context, Locale.getDefault())
        val addresses: List<Address>? = try {
            geocoder.getFromLocation(
                value.latitude,
                value.longitude,
                // Get just a single address.
                1
            )
        } catch (e: IOException) {
            null
        }

        return addresses?.firstOrNull()?.locality ?: ""
    }

}
