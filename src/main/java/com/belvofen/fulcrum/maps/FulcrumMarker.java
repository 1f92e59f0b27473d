/*
 * Draws and caches record marker icons for Google Maps. getMarkerBitmapDescriptor turns a colour
 * string into a BitmapDescriptor and draws the bitmap only the first time that string is seen.
 * setAnchors centres a marker's icon and its info window on the marker's position.
 */
package com.belvofen.fulcrum.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * The map marker of a record: a filled circle with a white ring, in the colour of the record's
 * status, centred on its location.
 */
public class FulcrumMarker {

    /**
     * Marker colours that have a name in code, as #RRGGBB.
     */
    public static final class Color {
        public static final String CB0D0C = "#CB0D0C";

        private Color() {
        }
    }

    private static final int SIZE = 32;
    /**
     * Keyed by the colour string exactly as given, so "#cb0d0c" and "#CB0D0C" are drawn and cached
     * separately, and a null colour is cached under the null key; access goes through the
     * synchronized getter.
     */
    private static final Map<String, BitmapDescriptor> CACHE = new HashMap<>();

    private FulcrumMarker() {
    }

    public static void setAnchors(MarkerOptions options) {
        options.anchor(0.5f, 0.5f);
        options.infoWindowAnchor(0.5f, 0.5f);
    }

    /**
     * An unreadable colour string draws the default red.
     */
    public static synchronized BitmapDescriptor getMarkerBitmapDescriptor(String color) {
        BitmapDescriptor descriptor = CACHE.get(color);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(color));
            CACHE.put(color, descriptor);
        }
        return descriptor;
    }

    private static Bitmap createMarkerBitmap(String color) {
        int fill;
        try {
            fill = android.graphics.Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            fill = android.graphics.Color.parseColor(Color.CB0D0C);
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(android.graphics.Color.WHITE);
        // A white disc of radius 16 in the 32-pixel square, then the fill colour at radius 13,
        // leaves a 3-pixel white ring.
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        paint.setColor(fill);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 3, paint);
        return bitmap;
    }
}
