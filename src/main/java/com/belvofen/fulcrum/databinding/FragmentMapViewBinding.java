/*
 * Binds the fragment_map_view layout. Its LinearLayout root holds a MapView, a coordinate label,
 * several images, two WebViews, an inner LinearLayout and four floating action buttons. All twelve
 * child views are required: bind checks them in a fixed order and throws on the first one absent,
 * so a built binding never has null fields. The inflate overloads inflate the layout, optionally
 * attach it, and delegate to bind. Two different floating action button classes are used, the
 * Material one and the app's own widget, so the latter is written with its full name.
 */
package com.belvofen.fulcrum.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belvofen.fulcrum.R;

public final class FragmentMapViewBinding implements ViewBinding {
    /**
     * This is the root returned by getRoot. It is distinct from mapInteractivityView, which is a
     * LinearLayout found among the root's descendants.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView coordinateView;

    /**
     * This is the Material Components button from the imported class, unlike placeSearchButton and
     * zoomExtentButton.
     */
    @NonNull
    public final FloatingActionButton layersButton;

    @NonNull
    public final ImageView mapCrosshair;

    @NonNull
    public final ImageView mapInteractivityClose;

    @NonNull
    public final WebView mapInteractivityContentView;

    @NonNull
    public final WebView mapInteractivitySnippetView;

    @NonNull
    public final ImageView mapInteractivityToggle;

    @NonNull
    public final LinearLayout mapInteractivityView;

    @NonNull
    public final MapView mapView;

    @NonNull
    public final FloatingActionButton myLocationButton;

    /**
     * The app's own widget class needs its full name, because the simple name FloatingActionButton
     * already refers to the Material import.
     */
    @NonNull
    public final com.belvofen.fulcrum.widget.FloatingActionButton placeSearchButton;

    @NonNull
    public final com.belvofen.fulcrum.widget.FloatingActionButton zoomExtentButton;

    private FragmentMapViewBinding(@NonNull LinearLayout rootView,
            @NonNull TextView coordinateView, @NonNull FloatingActionButton layersButton,
            @NonNull ImageView mapCrosshair, @NonNull ImageView mapInteractivityClose,
            @NonNull WebView mapInteractivityContentView,
            @NonNull WebView mapInteractivitySnippetView, @NonNull ImageView mapInteractivityToggle,
            @NonNull LinearLayout mapInteractivityView, @NonNull MapView mapView,
            @NonNull FloatingActionButton myLocationButton,
            @NonNull com.belvofen.fulcrum.widget.FloatingActionButton placeSearchButton,
            @NonNull com.belvofen.fulcrum.widget.FloatingActionButton zoomExtentButton) {
        this.rootView = rootView;
        this.coordinateView = coordinateView;
        this.layersButton = layersButton;
        this.mapCrosshair = mapCrosshair;
        this.mapInteractivityClose = mapInteractivityClose;
        this.mapInteractivityContentView = mapInteractivityContentView;
        this.mapInteractivitySnippetView = mapInteractivitySnippetView;
        this.mapInteractivityToggle = mapInteractivityToggle;
        this.mapInteractivityView = mapInteractivityView;
        this.mapView = mapView;
        this.myLocationButton = myLocationButton;
        this.placeSearchButton = placeSearchButton;
        this.zoomExtentButton = zoomExtentButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no parent layout params and is not attached
     * anywhere.
     */
    @NonNull
    public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMapViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching lets the root take layout params suited to
        // parent. Attachment, if asked for, follows through addView and needs parent to be
        // non-null.
        View root = inflater.inflate(R.layout.fragment_map_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMapViewBinding bind(@NonNull View rootView) {
        // Required views are looked up in turn; the first missing one is reported.
        int id;
        // Each required lookup first stores its ID in id, so a break carries that ID to the error
        // path after the block.
        missingId: {
            id = R.id.coordinate_view;
            TextView coordinateView = ViewBindings.findChildViewById(rootView, id);
            if (coordinateView == null) {
                break missingId;
            }

            id = R.id.layers_button;
            FloatingActionButton layersButton = ViewBindings.findChildViewById(rootView, id);
            if (layersButton == null) {
                break missingId;
            }

            id = R.id.map_crosshair;
            ImageView mapCrosshair = ViewBindings.findChildViewById(rootView, id);
            if (mapCrosshair == null) {
                break missingId;
            }

            id = R.id.map_interactivity_close;
            ImageView mapInteractivityClose = ViewBindings.findChildViewById(rootView, id);
            if (mapInteractivityClose == null) {
                break missingId;
            }

            id = R.id.map_interactivity_content_view;
            WebView mapInteractivityContentView = ViewBindings.findChildViewById(rootView, id);
            if (mapInteractivityContentView == null) {
                break missingId;
            }

            id = R.id.map_interactivity_snippet_view;
            WebView mapInteractivitySnippetView = ViewBindings.findChildViewById(rootView, id);
            if (mapInteractivitySnippetView == null) {
                break missingId;
            }

            id = R.id.map_interactivity_toggle;
            ImageView mapInteractivityToggle = ViewBindings.findChildViewById(rootView, id);
            if (mapInteractivityToggle == null) {
                break missingId;
            }

            // This is checked after the eight views above, so if several views are missing, only
            // the earliest in this order is named.
            id = R.id.map_interactivity_view;
            LinearLayout mapInteractivityView = ViewBindings.findChildViewById(rootView, id);
            if (mapInteractivityView == null) {
                break missingId;
            }

            id = R.id.map_view;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.my_location_button;
            FloatingActionButton myLocationButton = ViewBindings.findChildViewById(rootView, id);
            if (myLocationButton == null) {
                break missingId;
            }

            id = R.id.place_search_button;
            // The lookup's result type is inferred from the declared variable. A view of another
            // class under this ID fails with ClassCastException rather than with the missing-view
            // error.
            com.belvofen.fulcrum.widget.FloatingActionButton placeSearchButton = ViewBindings.findChildViewById(rootView, id);
            if (placeSearchButton == null) {
                break missingId;
            }

            id = R.id.zoom_extent_button;
            com.belvofen.fulcrum.widget.FloatingActionButton zoomExtentButton = ViewBindings.findChildViewById(rootView, id);
            if (zoomExtentButton == null) {
                break missingId;
            }

            // Casting requires the inflated root to be a LinearLayout. Several parameters share a
            // type, so the arguments must follow the constructor's parameter order exactly, or
            // views are silently swapped.
            return new FragmentMapViewBinding((LinearLayout) rootView, coordinateView, layersButton,
                    mapCrosshair, mapInteractivityClose, mapInteractivityContentView,
                    mapInteractivitySnippetView, mapInteractivityToggle, mapInteractivityView,
                    mapView, myLocationButton, placeSearchButton, zoomExtentButton);
        }
        // With all twelve views present, this line is never reached. Otherwise id holds the failed
        // ID, and getResourceName turns it into a readable package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
