/*
 * Converts a Google Maps CameraPosition to a plain map and back. toJSON writes and
 * parseCameraPosition reads the same five keys, so a camera saved by one is restored by the other.
 */
package com.belvofen.fulcrum.util;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores a map camera as {"latitude", "longitude", "zoom", "tilt", "bearing"}.
 */
public class GoogleMapUtils {

    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ZOOM = "zoom";
    private static final String KEY_TILT = "tilt";
    private static final String KEY_BEARING = "bearing";

    public static HashMap<String, Object> toJSON(CameraPosition camera) {
        HashMap<String, Object> json = new HashMap<>();
        // Latitude and longitude are stored as boxed doubles, and zoom, tilt and bearing as boxed
        // floats.
        json.put(KEY_LATITUDE, camera.target.latitude);
        json.put(KEY_LONGITUDE, camera.target.longitude);
        json.put(KEY_ZOOM, camera.zoom);
        json.put(KEY_TILT, camera.tilt);
        json.put(KEY_BEARING, camera.bearing);
        return json;
    }

    /**
     * Null, or a map without a latitude and longitude, gives null.
     */
    public static CameraPosition parseCameraPosition(Map<String, Object> json) {
        // Only the position is required; zoom, tilt and bearing are read with JSONUtils.getDouble
        // whether they are present or not.
        if (!JSONUtils.hasKey(json, KEY_LATITUDE) || !JSONUtils.hasKey(json, KEY_LONGITUDE)) {
            return null;
        }
        LatLng target = new LatLng(JSONUtils.getDouble(json, KEY_LATITUDE), JSONUtils.getDouble(json, KEY_LONGITUDE));
        // CameraPosition takes floats, so the three doubles are narrowed back.
        return new CameraPosition(target,
                (float) JSONUtils.getDouble(json, KEY_ZOOM),
                (float) JSONUtils.getDouble(json, KEY_TILT),
                (float) JSONUtils.getDouble(json, KEY_BEARING));
    }
}
