/*
 * Builds Location objects from coordinates or map LatLngs and converts back. It also computes
 * magnetic declination and formats a location as localized coordinate text through NumberUtils'
 * coordinate format.
 */
package com.belvofen.fulcrum.util;

import android.content.res.Resources;
import android.hardware.GeomagneticField;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class LocationUtils {

    /**
     * Provider of locations that were entered or picked rather than measured.
     */
    private static final String PROVIDER = "manual";

    public static Location create(double latitude, double longitude) {
        Location location = new Location(PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The creation time is stamped so that getDeclination uses the moment the location was
        // made.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static Location toLocation(LatLng latLng) {
        // A null LatLng gives null.
        return latLng != null ? create(latLng.latitude, latLng.longitude) : null;
    }

    public static LatLng getLatLng(Location location) {
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    /**
     * Magnetic declination in degrees at the location and its time (east is positive).
     */
    public static float getDeclination(Location location) {
        GeomagneticField field = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
        return field.getDeclination();
    }

    /**
     * "latitude, longitude" in the coordinate format of the resources' locale.
     */
    public static String toString(Location location, Resources resources) {
        DecimalFormat format = NumberUtils.getCoordinateFormat(resources);
        // Latitude comes first, and both values have six decimals, e.g. "51.500000, -0.120000" in
        // an English locale.
        return format.format(location.getLatitude()) + ", " + format.format(location.getLongitude());
    }
}
