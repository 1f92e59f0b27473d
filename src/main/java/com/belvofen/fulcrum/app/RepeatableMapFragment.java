/*
 * Draws a marker for each repeatable item that has coordinates and passes map and marker gestures
 * to the parent fragment. Items arrive through setRepeatableItems and are drawn once the map is
 * ready, or at once if the fragment is already resumed. Each redraw removes every marker and
 * rebuilds the marker-to-item map. Tapping an item marker's info window selects that item; tapping
 * the info window of a place marker, or long-pressing the map, adds a new item at that point. The
 * parent must implement RepeatableItemCollectionViewListener and is also cast to
 * RepeatableIndexFragment for adding items and for place search.
 */
package com.belvofen.fulcrum.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belvofen.fulcrum.maps.FulcrumMarker;
import com.belvofen.fulcrum.model.field.repeatable.RepeatableItemValue;
import com.belvofen.fulcrum.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The RepeatableMapFragment will display a map view for a
 * repeatable data input to allow quickly filling in
 * repeatable data from a map.
 */
public class RepeatableMapFragment extends MapViewFragment implements RepeatableItemCollectionView {

    /**
     * Links each drawn marker back to its item so that info window taps can find it; emptied on
     * every reload.
     */
    private final Map<Marker, RepeatableItemValue> mMarkers = new HashMap<>();

    private RepeatableItemCollectionViewListener mListener;
    private List<RepeatableItemValue> mItems;
    private boolean mViewOnlyMode;
    /**
     * The index of the item whose info window opens on the next reload; -1 means none.
     */
    private long mFocusedId = -1L;
    /**
     * The last searched place. When it is set, a reload centres on it instead of fitting all the
     * items.
     */
    private LatLng mPlacePosition;
    /**
     * A non-empty name lets an info window tap on a marker that is not an item add a new item
     * there.
     */
    private String mPlaceName;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();

        if (!(fragment instanceof RepeatableItemCollectionViewListener))
            throw new RuntimeException(fragment + " must implement RepeatableItemCollectionViewListener");

        mListener = (RepeatableItemCollectionViewListener)fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Place search is offered only when the view is editable; the button's handler casts the
        // parent to RepeatableIndexFragment.
        if (!mViewOnlyMode) {
            mPlaceSearchButton.setVisibility(View.VISIBLE);
            mPlaceSearchButton.setOnClickListener(view -> ((RepeatableIndexFragment)getParentFragment()).openPlaceSearchActivity());
        }

        return v;
    }

    @Override
    public List<RepeatableItemValue> getItems() {
        return mItems;
    }

    @Override
    public void setRepeatableItems(List<RepeatableItemValue> items) {
        mItems = items;
        // Before the fragment is resumed the items are only stored; onMapReady draws them later.
        if (isResumed()) {
            reloadMapView();
        }
    }

    @Override
    public void setViewOnlyMode(boolean viewOnlyMode) {
        mViewOnlyMode = viewOnlyMode;
    }

    @Override
    public void zoomToFeature(long index, LatLng latLng) {
        // Remembered so that the next reload reopens this item's info window.
        mFocusedId = index;
        super.zoomToFeature(index, latLng);
    }

    @Override
    public void zoomToPlace(LatLng latLng, String address, boolean shouldSearch) {
        mPlaceName = address;
        mPlacePosition = latLng;

        // The caller's shouldSearch is not passed on; the superclass always receives true.
        super.zoomToPlace(latLng, address, true);
    }

    @Override
    protected void onMapReady() {
        reloadMapView();
        resetFloatingActionButtonPosition();
        setGoogleMapsClickListener(new GoogleMapsClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                onUserClickedLocation(point);
            }

            @Override
            public void onMapLongClick(LatLng point) {
                ((RepeatableIndexFragment)getParentFragment()).onAddNewItemOptionSelected(point);
                // A long press first asks the parent to add an item at the point, and then handles
                // the point the same way as a plain tap.
                onUserClickedLocation(point);
            }

            @Override
            public void onMarkerClick(Marker marker) {
                // No-op
            }
        });
    }

    @Override
    protected void onMarkerInfoWindowClicked(Marker marker) {
        super.onMarkerInfoWindowClicked(marker);

        // A marker with no entry in mMarkers is not an item marker, for example the temporary
        // place marker.
        RepeatableItemValue selected = mMarkers.get(marker);
        if (selected != null) {
            mListener.onSelected(selected);
        } else if (!TextUtils.isEmpty(mPlaceName)) {
            // The position is read from the marker itself, so it can differ from the stored search
            // point.
            mPlacePosition = marker.getPosition();
            ((RepeatableIndexFragment)getParentFragment()).onAddNewItemOptionSelected(mPlacePosition);
            removeTempMarker();
        }
    }

    private void clearAllMarkers() {
        for (Marker marker : mMarkers.keySet()) {
            marker.remove();
        }

        mMarkers.clear();
    }

    private void reloadMapView() {
        clearAllMarkers();

        GoogleMap map = getMap();
        // Without a map or items, the markers stay cleared and the camera is not moved.
        if (map != null && mItems != null && !mItems.isEmpty()) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            boolean valuesAdded = false;

            for (RepeatableItemValue item : mItems) {
                LatLng itemLatLng = item.getLatLng();
                // Items without coordinates get no marker and do not widen the bounds.
                if (itemLatLng == null)
                    continue;

                builder.include(itemLatLng);
                valuesAdded = true;

                MarkerOptions options = new MarkerOptions();
                options.position(itemLatLng);
                options.draggable(false);
                FulcrumMarker.setAnchors(options);
                options.title(StringUtils.correctRightToLeft(getResources(), item.getDisplayValue()));
                options.icon(FulcrumMarker.getMarkerBitmapDescriptor(FulcrumMarker.Color.CB0D0C));
                Marker marker = map.addMarker(options);
                mMarkers.put(marker, item);

                // This compares against the item index, the same value that zoomToFeature stored.
                if (mFocusedId == item.getIndex()) {
                    marker.showInfoWindow();
                }
            }

            // A searched place takes priority, and its bounds hold a single point, so the camera
            // frames just that spot.
            if (mPlacePosition != null) {
                LatLngBounds.Builder placeBuilder = LatLngBounds.builder();
                placeBuilder.include(mPlacePosition);
                LatLngBounds bounds = placeBuilder.build();
                moveToLatLngBounds(bounds);
            } else if (valuesAdded) {
                LatLngBounds bounds = builder.build();
                moveToLatLngBounds(bounds);
            }
        }
    }

    /**
     * Edit mode has no effect on the map.
     */
    @Override
    public void setEditMode(boolean editMode) {
        // No-op
    }

    @Override
    public void setRepeatableLocations() {
        // No-op
    }
}
